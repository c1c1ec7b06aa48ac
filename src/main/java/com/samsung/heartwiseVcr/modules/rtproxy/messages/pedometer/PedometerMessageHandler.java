/*
 * Answers pedometer messages. A query message subscribes to a stream of step data for a time range
 * and forwards each result to React Native as an event. A start message watches today's steps to
 * decide whether today beats the stored best day. Query subscriptions are kept per time range, so
 * a repeated range is not subscribed twice. The step-record flow holds two subscriptions: one on
 * today's live steps, and one that reads the stored record day's total once. Both are disposed
 * when a new start message arrives, and the record day itself lives in SettingsStorage under
 * LAST_STEP_RECORD_DAY.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.pedometer;

import android.content.Context;

import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.data.model.steps.StepsInterval;
import com.samsung.heartwiseVcr.data.resource.StepsResource;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTEventProxy;
import com.samsung.heartwiseVcr.modules.rtproxy.events.pedometer.PedometerQueryResultEvent;
import com.samsung.heartwiseVcr.modules.rtproxy.events.pedometer.ShowStepRecordEvent;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.handler.MessageHandler;
import com.samsung.heartwiseVcr.utils.JsonUtil;
import com.samsung.heartwiseVcr.utils.StringUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.heartwiseVcr.utils.time.AggregatedTimeRange;
import com.samsung.heartwiseVcr.utils.time.AggregationType;
import com.samsung.heartwiseVcr.utils.time.TimeUtil;

import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MessageHandler for pedometer messages.
 */
public class PedometerMessageHandler extends MessageHandler {

    /**
     * Adds the step counts of every interval, and an empty list gives 0. For intervals of 120, 0
     * and 35 steps the result is 155.
     */
    private static int sumStepIntervals(List<StepsInterval> steps) {
        int total = 0;
        for (StepsInterval step: steps) {
            total += step.getStepCount();
        }

        return total;
    }

    /**
     * One live subscription per requested time range, keyed by the range itself; containsKey on
     * this map is what stops a duplicate query from opening a second stream.
     */
    private Map<AggregatedTimeRange, Disposable> mSubscriptions = new HashMap<>();

    /**
     * Subscription to today's steps for the step-record check; it is disposed and replaced each
     * time a start message arrives.
     */
    private Disposable mStepRecordLiveStepsSubscription;
    /**
     * One-shot read of the stored record day's steps; a newer comparison or a new start message
     * disposes it before starting its own.
     */
    private Disposable mStepRecordPreviousRecordSubscription;

    public PedometerMessageHandler(Context context) {
        super(context);
    }

    /**
     * Main message handling method.
     */
    @Override
    public void handle(String messageName, String serializedMessage) {
        Logger.debug("PedometerMessageHandler::handle(" + messageName + ", " + serializedMessage + ")");
        // The query name is matched as a literal here, while the start message uses its class
        // constant.
        if (StringUtil.equals(messageName, "pedometer_query")) {
            handlePedometerQueryMessage(messageName, serializedMessage);
        } else if (StringUtil.equals(messageName, StartStepRecordEventMessage.MESSAGE_NAME)) {
            handleStartStepRecordEventMessage();
        }
        else {
            // Unmatched names are only logged at debug level, and nothing else happens.
            Logger.debug("Unsupported messageName " + messageName);
        }
    }

    /**
     * Handles PedometerQueryMessage asking for step counts within certain time range.
     */
    private void handlePedometerQueryMessage(String messageName, String serializedMessage) {
        PedometerQueryMessage message = JsonUtil.fromJson(serializedMessage, PedometerQueryMessage.class);
        PedometerQueryMessage.PedometerQueryTimeRange queryTimeRange = message.getQueryTimeRange();
        // The message's start time, end time and integer aggregation code become one
        // AggregatedTimeRange. That object serves both as the stream request and as the map key.
        AggregatedTimeRange aggregatedTimeRange = new AggregatedTimeRange(queryTimeRange.getStartTime(),
                queryTimeRange.getEndTime(), AggregationType.fromInt(queryTimeRange.getAggregationType()));

        // A range equal to one already in the map returns early, so the existing subscription
        // keeps delivering results and no second stream is opened.
        if (mSubscriptions.containsKey(aggregatedTimeRange)) {
            Logger.info("RTProxy already subscribed to pedometer time range startTime "
                    + aggregatedTimeRange.getStartTime()
                    + ", endTime "
                    + aggregatedTimeRange.getEndTime()
                    + " thread:" + Thread.currentThread().getName());

            return;
        }

        // Each emission from the steps stream becomes a PedometerQueryResultEvent sent through
        // RTEventProxy. Errors are only logged, and under RxJava rules an error ends the stream.
        Disposable subscription = StepsResource.getInstance()
                .getStepsStream(aggregatedTimeRange)
                .subscribe(
                        stepQueryResult -> {
                            Logger.info("Sending to RN step query result with " +
                                    stepQueryResult.getStepIntervals().size() + " step intervals. thread " +
                                    Thread.currentThread().getName());

                            // An empty interval list logs no intervals and is still sent.
                            List<StepsInterval> stepIntervals = stepQueryResult.getStepIntervals();
                            // Both ends are null for an empty list, which skips the interval
                            // logging; with a single interval, first and last are the same one.
                            StepsInterval firstStepInterval = stepIntervals.isEmpty() ? null : stepIntervals.get(0);
                            StepsInterval lastStepInterval = stepIntervals.isEmpty() ? null : stepIntervals.get(stepIntervals.size() - 1);
                            // Checking only the first is enough, because both are null or both are
                            // set together.
                            if (firstStepInterval != null) {
                                Logger.info("firstStepInterval " + firstStepInterval.getStartTime() + ", "
                                        + firstStepInterval.getStepCount() + " steps");
                                Logger.info("lastStepInterval " + lastStepInterval.getStartTime() + ", "
                                        + lastStepInterval.getStepCount() + " steps");
                            }

                            PedometerQueryResultEvent pedometerQueryResultEvent =
                                    new PedometerQueryResultEvent(stepQueryResult);
                            RTEventProxy.getInstance().send(pedometerQueryResultEvent);
                        },
                        error -> {
                            Logger.error("handlePedometerQueryMessage", error);
                        }
                );

        // The Disposable is stored only after subscribe returns, so any results emitted
        // synchronously during subscribe have already been sent.
        mSubscriptions.put(aggregatedTimeRange, subscription);
    }

    /**
     * Replaces any running step-record check with a new one for the current local calendar day.
     */
    private void handleStartStepRecordEventMessage() {
        // Compute step counts 00:00:00-23:59:59 of today.
        long startOfDay, endOfDay; // seconds
        // Calendar.getInstance uses the default time zone, so "today" is the device's local day.
        Calendar calNow = Calendar.getInstance();
        calNow.set(Calendar.HOUR_OF_DAY, 0);
        calNow.set(Calendar.MINUTE, 0);
        calNow.set(Calendar.SECOND, 0);
        // MILLISECOND is left as it is, but integer division by 1000 drops it, so startOfDay is
        // the whole second at local midnight.
        startOfDay = calNow.getTimeInMillis() / 1000;
        // The range is inclusive. With SECONDS_PER_DAY at 86400, a start of 1,000,000 gives an end
        // of 1,086,399, the last second before the next midnight.
        endOfDay = startOfDay + (TimeUtil.SECONDS_PER_DAY - 1);

        // The int casts narrow the epoch seconds to the int arguments this constructor takes.
        AggregatedTimeRange todayTimeRange = new AggregatedTimeRange((int) startOfDay, (int) endOfDay,
                AggregationType.NONE);
        Logger.info("[step record] calculated time range to query for steps. "
                + "todayStart: " + startOfDay + " todayEnd: " + endOfDay);

        // If an existing subscription exists, cancel it since we are replacing it
        if (null != mStepRecordLiveStepsSubscription) {
            mStepRecordLiveStepsSubscription.dispose();
        }

        // If an existing subscription exists, cancel it since we are replacing it
        if (null != mStepRecordPreviousRecordSubscription) {
            mStepRecordPreviousRecordSubscription.dispose();
        }

        // The live stream can emit many times, and each emission re-runs the whole record check
        // with today's latest total.
        mStepRecordLiveStepsSubscription =
                StepsResource.getInstance().getStepsStream(todayTimeRange)
                        .subscribe(
                                todayStepQueryResult -> {
                                    Logger.info("[step record] got step data. checking for new record.");

                                    int todayStepsSum = sumStepIntervals(todayStepQueryResult.getStepIntervals());

                                    // Zero steps, including an empty interval list, never counts
                                    // as a record and leaves the stored day untouched.
                                    if (0 == todayStepsSum) {
                                        Logger.info("[step record] not a new record. 0 steps taken today");
                                        return;
                                    }

                                    // Retrieve the time range for the previous record from the database.
                                    AggregatedTimeRange previousRecordTimeRange =
                                            SettingsStorage.getObject(AggregatedTimeRange.class, getContext(), SettingsStorage.Keys.LAST_STEP_RECORD_DAY);

                                    // If this is the first time we are comparing steps, store today's steps as a baseline
                                    if (null == previousRecordTimeRange) {
                                        // With no stored record day, any positive total counts:
                                        // today is saved and the event is sent at once, with no
                                        // comparison.
                                        Logger.info("[step record] new record. " + todayStepsSum + " step(s) first time");
                                        SettingsStorage.saveObject(
                                            getContext(), SettingsStorage.Keys.LAST_STEP_RECORD_DAY, todayTimeRange);
                                        RTEventProxy.getInstance().send(new ShowStepRecordEvent());
                                    } else if (todayTimeRange.equals(previousRecordTimeRange)) {
                                        Logger.info("[step record] already had new record today");
                                    } else {
                                        // Today's steps will be compared with the previous record;
                                        // a comparison still waiting for it is replaced.
                                        if (null != mStepRecordPreviousRecordSubscription) {
                                            mStepRecordPreviousRecordSubscription.dispose();
                                        }
                                        // take(1) completes after the first result, so the stored
                                        // day's total is read once rather than followed as it
                                        // changes.
                                        mStepRecordPreviousRecordSubscription =
                                                StepsResource.getInstance().getStepsStream(previousRecordTimeRange)
                                                        .take(1) // only need the previous record once
                                                        .subscribe(
                                                            previousRecordStepQueryResult -> {
                                                                int previousRecordStepsSum =
                                                                        sumStepIntervals(previousRecordStepQueryResult.getStepIntervals());

                                                                // Strictly greater wins. If today has 8,000 steps
                                                                // against a record of 7,500, today is saved and the
                                                                // event is sent; 7,500 against 7,500 is not a
                                                                // record.
                                                                if (todayStepsSum > previousRecordStepsSum) {
                                                                    Logger.info("[step record] new record "
                                                                            + todayStepsSum + " step(s)");
                                                                    // Saving today's range makes it the record that
                                                                    // later days compare against. It also sends this
                                                                    // day's further emissions down the
                                                                    // already-had-record branch.
                                                                    SettingsStorage.saveObject(
                                                                        getContext(), SettingsStorage.Keys.LAST_STEP_RECORD_DAY, todayTimeRange);
                                                                    RTEventProxy.getInstance().send(new ShowStepRecordEvent());
                                                                } else {
                                                                    Logger.info("[step record] not a new record. Fewer steps than previous record");
                                                                }
                                                            },
                                                            (error) -> {
                                                                // A failed read of the previous record is only
                                                                // logged; the next emission of today's steps starts
                                                                // a fresh comparison.
                                                                Logger.error("handleStartStepRecordEventMessage previous record", error);
                                                            }
                                                        );
                                    }
                                },
                                (error) -> {
                                    // Errors on today's stream are only logged; the check stays
                                    // stopped until another start message subscribes again.
                                    Logger.error("handleStartStepRecordEventMessage", error);
                                }
                        );
    }
}
