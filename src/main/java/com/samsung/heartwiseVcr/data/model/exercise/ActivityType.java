/*
 * Gives each kind of activity a fixed integer code, and converts between the enum and its constant
 * name.
 */
package com.samsung.heartwiseVcr.data.model.exercise;

public enum ActivityType {
    OTHERS(0),
    WALKING(1001),
    JOGGING(1002),
    CYCLING(11007),
    TREADMILL(15005),
    WALK_TEST_FOR_6_MINS(600001);


    private final int mActivityType;

    ActivityType(int activityType) {
        mActivityType = activityType;
    }

    public int getActivityType() {
        return mActivityType;
    }

    public static String toString(ActivityType activityType) {
        return activityType.name();
    }

    /**
     * Despite its name, this parses a constant name such as "WALKING", not a number; valueOf
     * throws IllegalArgumentException for any other string.
     */
    public static ActivityType fromInt(String activityType) {
        return ActivityType.valueOf(activityType);
    }
}
