/*
 * Holds the write payload for the patient-provider endpoint and maps the JSON keys
 * tenantEnvironment and tenantId to its fields through Gson's SerializedName annotations. A field
 * stays null when its key is absent.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.requests.handler.environment;

import com.google.gson.annotations.SerializedName;

public class SelectedPatientProvider {

    @SerializedName("tenantEnvironment")
    private String mTenantEnvironment;

    @SerializedName("tenantId")
    private String mTenantId;

    public SelectedPatientProvider() {
    }

    public String getTenantEnvironment() {
        return mTenantEnvironment;
    }

    public void setTenantEnvironment(String tenantEnvironment) {
        mTenantEnvironment = tenantEnvironment;
    }

    public String getTenantId() {
        return mTenantId;
    }

    public void setTenantId(String tenantId) {
        mTenantId = tenantId;
    }
}
