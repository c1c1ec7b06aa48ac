package com.samsung.heartwiseVcr.modules.rtproxy.requests.handler.environment;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a providerList request: the environment name (PRE, UAT, PROD, LABQA).
 */
public class Environment {

    @SerializedName("name")
    private String mName;

    public String getName() {
        return mName;
    }
}
