/*
 * Wraps any error object and turns it into a React Native map that holds the object's JSON form
 * under the responseError key.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.requests;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.samsung.heartwiseVcr.utils.JsonUtil;

public class RTResponseError {

    public static final String ERROR_KEY = "responseError";

    private Object mError;

    public RTResponseError(Object error) {
        mError = error;
    }

    public WritableMap asMap() {
        WritableMap map = Arguments.createMap();
        map.putString(ERROR_KEY, JsonUtil.toJson(mError));
        return map;
    }
}
