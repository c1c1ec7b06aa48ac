package com.samsung.heartwiseVcr.data.model.clientconfig;

import com.google.gson.annotations.SerializedName;

/**
 * Top-level wrapper. The JSON key "config" maps here, and the value is exposed through
 * getClientConfig.
 */
public class ClientConfigParsed
{
    // region Fields

    @SerializedName("config")
    private Config config;

    // endregion - Fields


    // region Getters and Setters


    public Config getClientConfig()
    {
        return config;
    }

    public void setClientConfig(Config config)
    {
        this.config = config;
    }

    // endregion - Getters and Setters
}
