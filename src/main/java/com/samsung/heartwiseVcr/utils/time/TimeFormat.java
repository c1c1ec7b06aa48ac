/*
 * Device clock styles, each with an integer code: 0 for 12-hour and 1 for 24-hour.
 */
package com.samsung.heartwiseVcr.utils.time;

public enum TimeFormat {
    TWELVE_HOUR(0),
    TWENTY_FOUR_HOUR(1);

    private int value;

    TimeFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
