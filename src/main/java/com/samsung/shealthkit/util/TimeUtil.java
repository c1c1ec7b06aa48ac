/*
 * True when timestampMs is at most x ms old; future timestamps pass.
 */
package com.samsung.shealthkit.util;

public class TimeUtil {
    public static boolean isWithinXMs(long timestampMs, long x) {
        return System.currentTimeMillis() - timestampMs <= x;
    }
}
