/*
 * Turns a raw JSON run request string into a RunRequest object by delegating to
 * ObjectMapperService.
 */
package com.draralio.kibbutzrunner.service;

import com.draralio.kibbutzrunner.request.RunRequest;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor(onConstructor = @__({@Autowired, @Lazy}))
public class RequestParserService {
    private final ObjectMapperService objectMapperService;

    public RunRequest parseRequest(String requestString) {
        return objectMapperService.parseJson(requestString, RunRequest.class);
    }
}
