/*
 * Holds one heart-rate sample for Gson, written under the JSON keys "heartrate" and "timestamp";
 * unlike HrmData, it keeps the timestamp as a string.
 */
package com.samsung.heartwiseVcr.data.model.exercise;

import com.google.gson.annotations.SerializedName;

public class HRMDataRequest {

    @SerializedName("heartrate")
    private short mHeartRate;

    @SerializedName("timestamp")
    private String mTimestamp;

    /**
     * Takes the heart rate first, then the timestamp string.
     */
    public HRMDataRequest(short heartRate, String timestamp) {
        mTimestamp = timestamp;
        mHeartRate = heartRate;
    }

    public short getHeartRate() {
        return mHeartRate;
    }

    public void setHeartRate(short heartRate) {
        this.mHeartRate = heartRate;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(String timestamp) {
        this.mTimestamp = timestamp;
    }
}
