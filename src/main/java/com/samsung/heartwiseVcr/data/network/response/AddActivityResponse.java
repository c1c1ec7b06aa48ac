/*
 * Gson-mapped body of an add-activity reply: the activityId and peakHeartRate JSON keys fill two
 * string fields, which the getters and setters expose unchanged.
 */
package com.samsung.heartwiseVcr.data.network.response;

import com.google.gson.annotations.SerializedName;

public class AddActivityResponse {

    @SerializedName("activityId")
    private String activityId;
    /**
     * Kept as a String exactly as received, with no numeric parsing here.
     */
    @SerializedName("peakHeartRate")
    private String peakHeartRate;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getPeakHeartRate() {
        return peakHeartRate;
    }

    public void setPeakHeartRate(String peakHeartRate) {
        this.peakHeartRate = peakHeartRate;
    }
}
