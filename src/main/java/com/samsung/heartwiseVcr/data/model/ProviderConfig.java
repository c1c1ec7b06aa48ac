/*
 * Carries an environment name, auth URL, base URL and client id, which Gson maps from the
 * snake_case keys environment, auth_url, base_url and client_id; the constructor also logs the
 * base URL it receives.
 */
package com.samsung.heartwiseVcr.data.model;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.utils.logger.Logger;

public class ProviderConfig {

    @SerializedName("environment")
    private String mEnvironment;

    @SerializedName("auth_url")
    private String mAuthUrl;

    @SerializedName("base_url")
    private String mBaseUrl;

    @SerializedName("client_id")
    private String mClientId;

    /**
     * The parameter order is authUrl, baseUrl, environment, clientId, which differs from the field
     * order, so positional callers must follow this signature. The base URL is logged only here,
     * not when setBaseUrl changes it.
     */
    public ProviderConfig(String authUrl, String baseUrl, String environment, String clientId) {
        Logger.info("ProviderConfig baseUrl '" + baseUrl +"'");
        mAuthUrl = authUrl;
        mBaseUrl = baseUrl;
        mEnvironment = environment;
        mClientId = clientId;
    }


    public String getEnvironment() {
        return mEnvironment;
    }

    public void setEnvironment(String mEnvironment) {
        this.mEnvironment = mEnvironment;
    }

    public String getAuthUrl() {
        return mAuthUrl;
    }

    public void setAuthUrl(String mAuthUrl) {
        this.mAuthUrl = mAuthUrl;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
    }

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String mClientId) {
        this.mClientId = mClientId;
    }
}
