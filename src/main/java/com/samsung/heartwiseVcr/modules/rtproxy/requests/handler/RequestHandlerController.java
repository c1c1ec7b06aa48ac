/*
 * Keeps one handler per request type behind a process-wide singleton. getRequestHandler looks the
 * type up in a map and, on a miss, asks RequestHandlerFactory to build one with the bound context,
 * then caches it for later calls. A handler built before bindContext runs gets a null context and
 * keeps it, because cached handlers are never rebuilt.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.requests.handler;

import android.content.Context;

import com.samsung.heartwiseVcr.utils.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * A controller for {@link RequestHandler}s.
 * Doesn't perform any validation.
 */

public class RequestHandlerController {

    private static RequestHandlerController sInstance;
    private Context mContext;
    /**
     * Keys are the exact requestType strings passed in, so spellings that differ only in case get
     * separate entries, even though the factory matches them case-insensitively.
     */
    private Map<String, RequestHandler> mRequestHandlerMap;

    public static RequestHandlerController getInstance() {
        if (sInstance == null) {
            sInstance = new RequestHandlerController();
        }
        return sInstance;
    }

    private RequestHandlerController() {
        mRequestHandlerMap = new HashMap<>();
    }

    public void bindContext(Context context) {
        mContext = context;
    }

    @Nullable
    public RequestHandler getRequestHandler(String requestType) {
        RequestHandler handler = mRequestHandlerMap.get(requestType);
        if (handler == null) {
            handler = RequestHandlerFactory.createRequestHandler(mContext, requestType);
            // Unknown types are not cached, so each later lookup for them runs the factory again
            // and logs again.
            if (handler == null) {
                Logger.error("Unable to getRequestHandler for requestType = " + requestType);
                return null;
            }
            mRequestHandlerMap.put(requestType, handler);
        }
        return handler;
    }
}
