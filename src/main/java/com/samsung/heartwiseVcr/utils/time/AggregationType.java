/*
 * Aggregation levels with integer codes 0, 1 and 2, and fromInt and fromType map between codes and
 * constants in both directions.
 */
package com.samsung.heartwiseVcr.utils.time;

public enum AggregationType {
    NONE, DAY, WEEK;

    public static AggregationType fromInt(int type) {
        switch (type) {
            case 0:
                return NONE;
            case 1:
                return DAY;
            case 2:
                return WEEK;
        }
        // Any code outside 0 to 2 returns null instead of throwing.
        return null;
    }

    public static int fromType(AggregationType aggregationType) {
        // Switching on a null argument throws NullPointerException.
        switch (aggregationType) {
            case NONE:
                return 0;
            case DAY:
                return 1;
            case WEEK:
                return 2;
        }
        return -1;
    }
}
