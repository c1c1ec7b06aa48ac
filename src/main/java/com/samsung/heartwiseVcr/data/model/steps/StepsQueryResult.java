/*
 * Pairs a list of step intervals with an AggregatedTimeRange. Both references are stored as given
 * and no setter replaces them, so the list stays shared with whoever built the result.
 */
package com.samsung.heartwiseVcr.data.model.steps;

import com.samsung.heartwiseVcr.utils.time.AggregatedTimeRange;

import java.util.List;

public class StepsQueryResult {

    private List<StepsInterval> mStepIntervals;
    private AggregatedTimeRange mTimeRange;

    public StepsQueryResult(List<StepsInterval> stepIntervals, AggregatedTimeRange timeRange) {
        this.mStepIntervals = stepIntervals;
        this.mTimeRange = timeRange;
    }

    public List<StepsInterval> getStepIntervals() {
        return mStepIntervals;
    }

    public AggregatedTimeRange getTimeRange() {
        return mTimeRange;
    }
}
