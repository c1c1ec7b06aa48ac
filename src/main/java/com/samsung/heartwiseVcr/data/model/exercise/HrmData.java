/*
 * Stores one heart-rate reading, tied to an exercise by that exercise's uuid, with an integer
 * timestamp; Exercise keeps a list of these.
 */
package com.samsung.heartwiseVcr.data.model.exercise;

public class HrmData {
    private String mExerciseUuid;
    private short mValue;
    private int mTimestamp;

    /**
     * The uuid starts as an empty string rather than null, while the value and timestamp default
     * to zero.
     */
    public HrmData() {
        mExerciseUuid = "";
    }

    public String getExerciseUuid() {
        return mExerciseUuid;
    }

    public void setExerciseUuid(String uuid) {
        this.mExerciseUuid = uuid;
    }

    public short getValue() {
        return mValue;
    }

    public void setValue(short value) {
        this.mValue = value;
    }

    public int getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(int timestamp) {
        this.mTimestamp = timestamp;
    }
}
