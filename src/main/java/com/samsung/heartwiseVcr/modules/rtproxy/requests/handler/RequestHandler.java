/*
 * Base for handlers that each serve one request type: a subclass gets a request body and answers
 * through the given responder, and can reach the Android context passed to the constructor through
 * getContext.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.requests.handler;

import android.content.Context;

import com.samsung.heartwiseVcr.modules.rtproxy.requests.RTRequestBody;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.RTResponder;

public abstract class RequestHandler {

    private Context mContext;

    public RequestHandler(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    public abstract void handle(RTRequestBody requestBody, RTResponder requestResponder);
}
