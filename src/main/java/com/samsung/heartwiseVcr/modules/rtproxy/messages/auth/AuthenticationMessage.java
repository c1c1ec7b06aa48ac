/*
 * Gson-mapped payload of the authentication message. The JSON keys accessToken and trialId fill
 * the two fields, and MESSAGE_NAME is the name the handler checks before parsing.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.auth;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Contains data received with the authentication message
 */
public class AuthenticationMessage extends RTMessage {
    public static final String MESSAGE_NAME = "authentication";

    /**
     * Both fields stay null when their key is absent from the JSON, and the handler then stores
     * nothing.
     */
    @SerializedName("accessToken")
    private String mAccessToken;

    @SerializedName("trialId")
    private String mTrialId;

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public String getTrialId() {
        return mTrialId;
    }

    public void setTrialId(String trialId) {
        this.mTrialId = trialId;
    }
}
