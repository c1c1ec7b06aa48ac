/*
 * Carries one step interval to and from JSON through Gson, with plain getters and setters and JSON
 * keys set by the annotations.
 */
package com.samsung.heartwiseVcr.data.network.request.steps;

import com.google.gson.annotations.SerializedName;

/**
 * One element of "stepsData": the steps counted from startTime to endTime (epoch seconds, both
 * included) in the given timezone.
 */
public class ServerStepInterval {

    /**
     * Both ends count, so startTime 100 and endTime 159 span 60 seconds, not 59.
     */
    @SerializedName("startTime")
    private int mStartTime;

    @SerializedName("endTime")
    private int mEndTime;

    @SerializedName("timezone")
    private String mTimezone;

    /**
     * A key missing from the JSON leaves its field at 0, or null for timezone.
     */
    @SerializedName("stepCount")
    private int mStepCount;

    public int getStartTime() {
        return mStartTime;
    }

    public void setStartTime(int startTime) {
        mStartTime = startTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public void setEndTime(int endTime) {
        mEndTime = endTime;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public void setTimezone(String timezone) {
        mTimezone = timezone;
    }

    public int getStepCount() {
        return mStepCount;
    }

    public void setStepCount(int stepCount) {
        mStepCount = stepCount;
    }
}
