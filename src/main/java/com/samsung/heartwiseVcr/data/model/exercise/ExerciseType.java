/*
 * Marks an exercise as manually entered (code 0) or wearable-recorded (code 1), and converts
 * between the enum and its code.
 */
package com.samsung.heartwiseVcr.data.model.exercise;

public enum ExerciseType {

    MANUAL(0),

    WEARABLE(1);

    private int mValue;

    ExerciseType(int value){
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Any value other than 0, such as 5 or -1, maps to WEARABLE.
     */
    public static ExerciseType fromValue(int value) {
        if(value == ExerciseType.MANUAL.getValue()) {
            return MANUAL;
        } else {
            return WEARABLE;
        }
    }

    public static int fromEnum(ExerciseType exerciseType) {
        return exerciseType.getValue();
    }
}
