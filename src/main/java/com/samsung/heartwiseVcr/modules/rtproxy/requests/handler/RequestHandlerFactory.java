/*
 * Maps a request type name to a new handler instance by comparing it case-insensitively with the
 * known type constants. Any other name yields null, which RequestHandlerController logs and hands
 * back to its caller.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.requests.handler;

import android.content.Context;

import com.samsung.heartwiseVcr.modules.rtproxy.requests.RTRequestTypes;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.handler.environment.EnvironmentRequestHandler;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.handler.persistence.PersistenceRequestHandler;

import javax.annotation.Nullable;

/**
 * Factory to create RequestHandlers for the given requestType.
 */
public class RequestHandlerFactory {


    @Nullable
    static RequestHandler createRequestHandler(Context context, String requestType) {

        // requestType must not be null, since equalsIgnoreCase is called on it.
        if (requestType.equalsIgnoreCase(RTRequestTypes.ENVIRONMENT)) {
            return new EnvironmentRequestHandler(context);
        } else if (requestType.equalsIgnoreCase(RTRequestTypes.PERSISTENCE)) {
            return new PersistenceRequestHandler(context);
        }

        return null;
    }
}
