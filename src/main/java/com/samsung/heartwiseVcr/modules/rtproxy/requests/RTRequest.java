package com.samsung.heartwiseVcr.modules.rtproxy.requests;

import com.google.gson.annotations.SerializedName;

/**
 * A request from React Native: {"type": handler name, "body": endpoint, action and payload}.
 */
public class RTRequest {
    @SerializedName("type")
    private String mType;

    @SerializedName("body")
    private RTRequestBody mBody;

    public String getType() {
        return mType;
    }

    public RTRequestBody getBody() {
        return mBody;
    }
}
