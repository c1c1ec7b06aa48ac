/*
 * Immutable step count for one interval, built by the constructor and also bound to JSON by Gson.
 */
package com.samsung.heartwiseVcr.data.model.steps;

import com.google.gson.annotations.SerializedName;

public class StepsInterval {

    @SerializedName("stepCount")
    private int mStepCount;

    /**
     * The JSON key is timestamp, but the value is exposed through getStartTime.
     */
    @SerializedName("timestamp")
    private int mStartTime;

    public StepsInterval(int stepCount, int startTime) {
        this.mStepCount = stepCount;
        this.mStartTime = startTime;
    }

    public int getStepCount() {
        return mStepCount;
    }

    public int getStartTime() {
        return mStartTime;
    }
}
