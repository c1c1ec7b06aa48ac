/*
 * A TimeRange tagged with an AggregationType, so two ranges with the same bounds but different
 * aggregation compare as distinct in equals and hashing.
 */
package com.samsung.heartwiseVcr.utils.time;

import java.util.Objects;

public class AggregatedTimeRange extends TimeRange {
    private AggregationType mAggregationType;

    public AggregatedTimeRange(int startTime, int endTime, AggregationType aggregationType) {
        super(startTime, endTime);
        mAggregationType = aggregationType;
    }

    public AggregationType getAggregationType() {
        return mAggregationType;
    }

    @Override
    public int hashCode() {
        // Includes the aggregation type so the hash stays consistent with equals, which also
        // compares it.
        return Objects.hash(mStartTime, mEndTime, mAggregationType);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if (!(object instanceof AggregatedTimeRange)) {
            return false;
        }

        AggregatedTimeRange objectTimeRange = (AggregatedTimeRange) object;
        boolean isStartingTimeSame = objectTimeRange.getStartTime() == mStartTime;
        boolean isEndTimeSame = objectTimeRange.getEndTime() == mEndTime;
        // Enum constants are singletons, so == compares the type values correctly, and a null type
        // equals only another null.
        boolean isAggregationTypeSame = objectTimeRange.getAggregationType() == mAggregationType;

        return isStartingTimeSame && isEndTimeSame && isAggregationTypeSame;
    }
}
