/*
 * Lets Jackson produce an org.json JSONObject by reading the current JSON value into a Jackson
 * tree and then re-parsing that tree's text with JSONObject.
 */
package com.draralio.kibbutzrunner.service.utility;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.json.JSONObject;

public class JSONObjectDeserializer extends JsonDeserializer<JSONObject> {

    @Override
    public JSONObject deserialize(JsonParser jsonParser, DeserializationContext context) throws IOException {
        TreeNode treeNode = jsonParser.getCodec().readTree(jsonParser);
        try {
            return new JSONObject(treeNode.toString());
        } catch (Exception e) {
            // Parse failures, such as a top-level array, are wrapped in IOException, the only
            // checked exception deserialize may throw.
            throw new IOException(e);
        }
    }

}
