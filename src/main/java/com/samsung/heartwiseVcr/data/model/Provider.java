package com.samsung.heartwiseVcr.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * One tenant of the "tenants" list in tenants_list.json, kept as a row keyed by mTenantId. The
 * tenant id and environment are what a later patientProvider request sends back.
 */
public class Provider {

    @SerializedName("tenantId")
    private String mTenantId;

    @SerializedName("tenantName")
    private String mTenantName;

    @SerializedName("tenantEnvironment")
    private String mTenantEnvironment;

    public String getTenantId() {
        return mTenantId;
    }

    public String getTenantName() {
        return mTenantName;
    }

    public String getTenantEnvironment() {
        return mTenantEnvironment;
    }
}
