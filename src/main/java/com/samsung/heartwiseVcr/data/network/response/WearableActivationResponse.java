/*
 * Gson-mapped wearable activation reply carrying one uuid string read from the uuid JSON key.
 */
package com.samsung.heartwiseVcr.data.network.response;

import com.google.gson.annotations.SerializedName;

public class WearableActivationResponse {
    @SerializedName("uuid")
    String mUuid;

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        this.mUuid = uuid;
    }
}
