/*
 * Holds the trial id, access token and whether authentication succeeded; a new instance starts
 * with empty strings and false, so the getters return non-null values until a setter stores
 * something else.
 */
package com.samsung.heartwiseVcr.data.model;

public class Authentication {
    private String mTrialId;
    private String mAccessToken;
    private boolean mAuthenticated;

    public Authentication() {
        mTrialId = "";
        mAccessToken = "";
        mAuthenticated = false;
    }

    public String getTrialId() {
        return mTrialId;
    }

    public void setTrialId(String trialId) {
        mTrialId = trialId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public boolean isAuthenticated() {
        return mAuthenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        mAuthenticated = authenticated;
    }
}
