package com.samsung.heartwiseVcr.modules.rtproxy.messages.pedometer;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Received by: Mobile
 * Send by: React Native
 *
 * Asks for step counts from startTime to endTime (epoch seconds), aggregated by the
 * AggregationType code in aggregationType. The three keys sit at the top level of the message,
 * the same keys the pedometer_query_result event answers with.
 */
public class PedometerQueryMessage extends RTMessage {

    @SerializedName("startTime")
    private int mStartTime;

    @SerializedName("endTime")
    private int mEndTime;

    @SerializedName("aggregationType")
    private int mAggregationType;

    public PedometerQueryTimeRange getQueryTimeRange() {
        return new PedometerQueryTimeRange(mStartTime, mEndTime, mAggregationType);
    }

    public static class PedometerQueryTimeRange {
        private final int mStartTime;
        private final int mEndTime;
        private final int mAggregationType;

        PedometerQueryTimeRange(int startTime, int endTime, int aggregationType) {
            mStartTime = startTime;
            mEndTime = endTime;
            mAggregationType = aggregationType;
        }

        public int getStartTime() {
            return mStartTime;
        }

        public int getEndTime() {
            return mEndTime;
        }

        public int getAggregationType() {
            return mAggregationType;
        }
    }
}
