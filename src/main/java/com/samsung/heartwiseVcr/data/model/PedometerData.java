/*
 * Holds an exercise's step counter readings and its distance and calorie totals, filled by Gson
 * from the JSON key named on each field and changed through plain setters.
 */
package com.samsung.heartwiseVcr.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "pedometerData" block of an exercise: step counter at start and stop, distance and
 * calories.
 */
public class PedometerData {

    /**
     * The class has only the implicit no-argument constructor, so a key absent from the JSON
     * leaves this field, and each of the other three, at 0.
     */
    @SerializedName("startStep")
    private int mStartStep;

    @SerializedName("stopStep")
    private int mStopStep;

    @SerializedName("distance")
    private double mDistance;

    @SerializedName("calorie")
    private double mCalorie;

    public int getStartStep() {
        return mStartStep;
    }

    public void setStartStep(int startStep) {
        mStartStep = startStep;
    }

    public int getStopStep() {
        return mStopStep;
    }

    public void setStopStep(int stopStep) {
        mStopStep = stopStep;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public double getCalorie() {
        return mCalorie;
    }

    public void setCalorie(double calorie) {
        mCalorie = calorie;
    }
}
