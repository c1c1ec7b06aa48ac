/*
 * An inclusive span between two integer timestamps, with tests for overlap and for containing a
 * point, and value equality on the two bounds.
 */
package com.samsung.heartwiseVcr.utils.time;

import java.util.Objects;

public class TimeRange {
    protected int mStartTime;
    protected int mEndTime;

    public TimeRange(int startTime, int endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public int getStartTime() {
        return mStartTime;
    };

    public int getEndTime() {
        return mEndTime;
    };

    /**
     * The comparisons are strict, so ranges that only touch do not overlap. For [10,20] against
     * [20,30], 10>20 and 20>20 are both false, so the result is false. For [5,15] against [10,20],
     * 15>10 and 5<20 both hold, so the result is true.
     */
    public boolean overlaps(TimeRange timeRange) {
        boolean isStartTimeOverlapped = mStartTime > timeRange.getStartTime() || mEndTime > timeRange.getStartTime();
        boolean isEndTimeOverlapped = mStartTime < timeRange.getEndTime() || mEndTime < timeRange.getEndTime();

        return isStartTimeOverlapped && isEndTimeOverlapped;
    };

    public boolean contains(int timeStamp) {
        // Both ends count, so [10,20] contains 20 even though it does not overlap [20,30].
        return timeStamp >= mStartTime && timeStamp <= mEndTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mStartTime, mEndTime);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if (!(object instanceof TimeRange)) {
            return false;
        }

        TimeRange objectTimeRange = (TimeRange) object;
        boolean isStartingTimeSame = objectTimeRange.getStartTime() == mStartTime;
        boolean isEndTimeSame = objectTimeRange.getEndTime() == mEndTime;

        return isStartingTimeSame && isEndTimeSame;
    }
}
