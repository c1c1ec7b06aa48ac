/*
 * Turns a StepsQueryResult into a "pedometer_query_result" event. The step intervals are stored as
 * returned. The start time, end time and aggregation type come from the result's time range and
 * are kept as int JSON fields, so the query window and grouping travel with the steps.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.pedometer;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.data.model.steps.StepsInterval;
import com.samsung.heartwiseVcr.data.model.steps.StepsQueryResult;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTPayloadEvent;
import com.samsung.heartwiseVcr.utils.time.AggregationType;

import java.util.List;

public class PedometerQueryResultEvent extends RTPayloadEvent {
    @SerializedName("steps")
    private List<StepsInterval> mSteps;

    @SerializedName("startTime")
    private int mStartTime;

    @SerializedName("endTime")
    private int mEndTime;

    @SerializedName("aggregationType")
    private int mAggregationType;

    /**
     * stepsQueryResult must not be null, because the constructor dereferences it directly.
     */
    public PedometerQueryResultEvent(StepsQueryResult stepsQueryResult) {
        mSteps = stepsQueryResult.getStepIntervals();
        mStartTime = stepsQueryResult.getTimeRange().getStartTime();
        mEndTime = stepsQueryResult.getTimeRange().getEndTime();
        // AggregationType.fromType maps the range's aggregation type to the int that is sent in
        // "aggregationType".
        mAggregationType = AggregationType.fromType(stepsQueryResult.getTimeRange().getAggregationType());
    }

    @Override
    public String getName() {
        return "pedometer_query_result";
    }
}
