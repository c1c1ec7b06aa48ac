/*
 * Holds a request's endpoint, action and payload as Gson-mapped strings; the payload stays raw
 * JSON until a handler decodes it into a class of its choice.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.requests;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.utils.JsonUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

public class RTRequestBody {
    @SerializedName("endpoint")
    private String mEndpoint;

    @SerializedName("payload")
    private String mPayload;

    @SerializedName("action")
    private String mAction;

    public String getEndpoint() {
        return mEndpoint;
    }

    public void setEndpoint(String endpoint) {
        this.mEndpoint = endpoint;
    }

    public String getPayload() {
        return mPayload;
    }

    public void setPayload(String payload) {
        this.mPayload = payload;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        this.mAction = action;
    }

    /**
     * Decodes the stored payload string into the given class. Any exception thrown while parsing
     * is logged and turned into a null return, so callers have to check for null.
     */
    public <T> T getPayload(Class<T> payloadClass) {
        try {
            return JsonUtil.fromJson(mPayload, payloadClass);
        } catch (Exception e) {
            Logger.error("getPayload caught exception " + e);
            return null;
        }
    }
}
