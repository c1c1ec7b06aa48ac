/*
 * Settles a React Native promise from a response. A response with no error resolves the promise
 * with the whole response as JSON, and any other response rejects it with the code string and an
 * error map.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.requests;

import com.facebook.react.bridge.Promise;
import com.samsung.heartwiseVcr.utils.JsonUtil;

public class RTResponder {

    private Promise mResponseHandle;

    public RTResponder(Promise responseHandle) {
        this.mResponseHandle = responseHandle;
    }

    public void respond(RTResponse rtResponse) {
        if (rtResponse.isSuccess()) {
            mResponseHandle.resolve(JsonUtil.toJson(rtResponse));
        } else {
            mResponseHandle.reject(rtResponse.getCodeString(), rtResponse.getError().asMap());
        }
    }
}
