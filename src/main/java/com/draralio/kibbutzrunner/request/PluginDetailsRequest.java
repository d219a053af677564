/*
 * Describes a plugin class by paths, hash and fully qualified name, together with its NLP
 * parameters and after type.
 */
package com.draralio.kibbutzrunner.request;

import com.draralio.kibbutzrunner.enums.KibbutzNLPAfterType;
import com.draralio.kibbutzrunner.enums.KibbutzNLPParameterType;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class PluginDetailsRequest {
    private String classPath;
    private String modifiedHash;
    private String fullyQualifiedName;
    private String customClassesPath;
    private List<KibbutzPluginNlpParameterRequest> parameters;
    private KibbutzNLPAfterType afterType;

    /**
     * Keeps the parameters whose type equals the given one, in list order. A null list gives a new
     * mutable empty list, while the stream's toList result is unmodifiable.
     */
    public List<KibbutzPluginNlpParameterRequest> getParametersByType(KibbutzNLPParameterType type) {
        if(parameters == null)
            return new ArrayList<>();

        return parameters
                .stream()
                .filter(item-> item.getType().equals(type))
                .toList();
    }
}
