/*
 * Holds the three string values sent to activate a wearable; Gson writes each field under the JSON
 * key named in its annotation, and the setters are the only way they are filled.
 */
package com.samsung.heartwiseVcr.data.network.request;

import com.google.gson.annotations.SerializedName;

public class WearableActivation {

    @SerializedName("serialNumber")
    String mSerialNumber;

    @SerializedName("trialId")
    String mTrialId;

    /**
     * Kept as a free-form string; no value is checked here.
     */
    @SerializedName("transportType")
    String mTransportType;


    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public String getTrialId() {
        return mTrialId;
    }

    public void setTrialId(String trialId) {
        mTrialId = trialId;
    }

    public String getTransportType() {
        return mTransportType;
    }

    public void setTransportType(String transportType) {
        mTransportType = transportType;
    }
}
