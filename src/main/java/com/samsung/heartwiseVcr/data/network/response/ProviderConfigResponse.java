package com.samsung.heartwiseVcr.data.network.response;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.data.model.ProviderConfig;

/**
 * A tenant's tenant_base_config.json. Its keys are the ones ProviderConfig writes to the remote
 * config file; a missing key gives null in the config.
 */
public class ProviderConfigResponse {

    @SerializedName("environment")
    private String mEnvironment;

    @SerializedName("auth_url")
    private String mAuthUrl;

    @SerializedName("base_url")
    private String mBaseUrl;

    @SerializedName("client_id")
    private String mClientId;

    /**
     * A new ProviderConfig on each call.
     */
    public ProviderConfig getProviderConfig() {
        return new ProviderConfig(mAuthUrl, mBaseUrl, mEnvironment, mClientId);
    }
}
