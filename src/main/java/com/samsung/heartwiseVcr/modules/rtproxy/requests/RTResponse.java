/*
 * Models a reply with a body, a numeric code and an optional error. A response counts as
 * successful exactly when its error is null, whatever its code. Static factories pair a body with
 * 200 and a throwable with 400 or 500.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.requests;

import com.google.gson.annotations.SerializedName;

public class RTResponse {

    public static class Codes {
        /**
         * Kept as double to match the Double field, so getCodeString yields text such as "400.0"
         * rather than "400".
         */
        public static final double SUCCESS = 200;
        public static final double BAD_REQUEST = 400;
        public static final double INTERNAL_ERROR = 500;
    }

    @SerializedName("body")
    private Object mBody;

    @SerializedName("code")
    private Double mCode;

    /**
     * Carries no serialized name annotation; on failure the responder sends it through asMap
     * rather than as part of the JSON.
     */
    private RTResponseError mError;

    public RTResponse(Object body, Double code) {
        this.mBody = body;
        this.mCode = code;
    }

    /**
     * The throwable is wrapped in a response error, so this response always reports failure.
     */
    public RTResponse(Throwable error, Double code) {
        this.mError = new RTResponseError(error);
        this.mCode = code;
    }

    public RTResponse(RTResponseError error, Double code) {
        this.mError = error;
        this.mCode = code;
    }

    public Double getCode() {
        return mCode;
    }

    public String getCodeString() {
        return String.valueOf(mCode);
    }

    public void setCode(Double code) {
        this.mCode = code;
    }

    public Object getBody() {
        return mBody;
    }

    public void setBody(Object body) {
        this.mBody = body;
    }

    public RTResponseError getError() {
        return mError;
    }

    public void setError(RTResponseError error) {
        this.mError = error;
    }

    public boolean isSuccess() {
        return mError == null;
    }

    public static RTResponse success(Object body) {
        return new RTResponse(body, Double.valueOf(Codes.SUCCESS));
    }

    public static RTResponse badRequest(Throwable error) {
        return new RTResponse(error, Double.valueOf(Codes.BAD_REQUEST));
    }

    public static RTResponse error(Throwable error) {
        return new RTResponse(error, Double.valueOf(Codes.INTERNAL_ERROR));
    }
}
