package com.samsung.heartwiseVcr.modules.rtproxy.messages.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.data.model.steps.Steps;
import com.samsung.heartwiseVcr.data.resource.StepsResource;
import com.samsung.heartwiseVcr.utils.time.AggregatedTimeRange;
import com.samsung.heartwiseVcr.utils.time.AggregationType;

import io.reactivex.Maybe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * pedometer_query and start_step_record_event over steps stored through StepsResource. Handler,
 * streams and settings outlive a test: each query has its own range, each record test sets the
 * record day.
 */
@RunWith(RobolectricTestRunner.class)
public class PedometerMessagesTest {

    private static final int DAY = 86400;
    private static final String RECORD_DAY_KEY = "Keys_LAST_STEP_RECORD_DAY";

    private MainApplication mApp;
    private JsSide mJs;

    @Before
    public void setUp() {
        mApp = (MainApplication) RuntimeEnvironment.getApplication();
        mJs = new JsSide(mApp, null, null);
    }

    @Test
    public void pedometerQuerySumsTheStepsOfEachDay() {
        int start = 1600041600;
        // A row at the first second of the second day belongs to the second day only.
        store(start + 600, 100, start + DAY - 600, 50, start + DAY, 70, start + DAY + 1200, 30);

        query(start, start + 2 * DAY - 1, 1);
        String steps = "[{\"stepCount\":150,\"timestamp\":1600041600},{\"stepCount\":100,\"timestamp\":1600128000}]";
        JsonObject result = waitForSteps(start, steps);
        assertEquals(steps, result.get("steps").toString());
        assertEquals(start + 2 * DAY - 1, result.get("endTime").getAsInt());
        assertEquals(1, result.get("aggregationType").getAsInt());
    }

    @Test
    public void aQueriedRangeFollowsStoredChanges() {
        int start = 1610064000;
        store(start + 600, 100);
        query(start, start + DAY - 1, 0);
        String steps = "[{\"stepCount\":100,\"timestamp\":1610064000}]";
        assertEquals(steps, waitForSteps(start, steps).get("steps").toString());

        // A higher count for a known row and a new row both reach the open query.
        store(start + 600, 120, start + 1200, 40);
        steps = "[{\"stepCount\":160,\"timestamp\":1610064000}]";
        assertEquals(steps, waitForSteps(start, steps).get("steps").toString());
    }

    @Test
    public void aRangeWithNoIntervalsIsAnsweredWithNoSteps() {
        // The end lies before the start, so no day fits in the range.
        int start = 1620086400;
        query(start, start - 1, 1);
        JsonObject result = waitForSteps(start, "[]");
        assertNotNull(result);
        assertEquals("[]", result.get("steps").toString());
    }

    @Test
    public void stepRecordEventOnlyWhenTodayBeatsTheRecord() {
        AggregatedTimeRange today = day(0);
        AggregatedTimeRange recordDay = day(-2);
        // Both days' steps are stored while today is the record, so no listener reacts early; once
        // today's stream shows them, the earlier day becomes the record.
        SettingsStorage.saveObject(mApp, RECORD_DAY_KEY, today);
        store(recordDay.getStartTime() + 3600, 200, today.getStartTime() + 3600, 180);
        int[] todaySteps = new int[1];
        Disposable subscription = StepsResource.getInstance().getStepsStream(today)
                .subscribe(result -> todaySteps[0] = result.getStepIntervals().get(0).getStepCount());
        assertTrue(JsSide.waitUntil(() -> todaySteps[0] == 180, 10000));
        subscription.dispose();
        SettingsStorage.saveObject(mApp, RECORD_DAY_KEY, recordDay);

        mJs.sendMessage("{\"messageType\":\"pedometer\",\"messageName\":\"start_step_record_event\"}");
        assertNull(mJs.waitForEvent("show_step_record", 1500));
        assertEquals(recordDay, SettingsStorage.getObject(AggregatedTimeRange.class, mApp, RECORD_DAY_KEY));

        store(today.getStartTime() + 7200, 40);
        assertNotNull(mJs.waitForEvent("show_step_record", 10000));
        assertEquals(today, SettingsStorage.getObject(AggregatedTimeRange.class, mApp, RECORD_DAY_KEY));
    }

    private void query(int startTime, int endTime, int aggregationType) {
        mJs.sendMessage("{\"messageType\":\"pedometer\",\"messageName\":\"pedometer_query\",\"startTime\":" + startTime
                + ",\"endTime\":" + endTime + ",\"aggregationType\":" + aggregationType + "}");
    }

    /**
     * Results for the range starting at startTime until one shows these steps; else the last one.
     */
    private JsonObject waitForSteps(int startTime, String steps) {
        JsonObject last = null;
        String event;
        while ((event = mJs.waitForEvent("pedometer_query_result", 10000)) != null) {
            JsonObject result = JsonParser.parseString(event).getAsJsonObject();
            if (result.get("startTime").getAsInt() == startTime) {
                last = result;
                if (steps.equals(result.get("steps").toString())) {
                    break;
                }
            }
        }
        return last;
    }

    /**
     * Stores (timestamp, count) pairs and waits for them (read on io: Room refuses the main thread).
     */
    private static void store(int... timestampsAndCounts) {
        List<Steps> list = new ArrayList<>();
        for (int i = 0; i < timestampsAndCounts.length; i += 2) {
            Steps steps = new Steps();
            steps.setTimestamp(timestampsAndCounts[i]);
            steps.setStepCount(timestampsAndCounts[i + 1]);
            steps.setTimezone("UTC");
            list.add(steps);
        }
        StepsResource.getInstance().insertList(list);
        assertTrue(JsSide.waitUntil(() -> {
            for (Steps steps : list) {
                Steps stored = Maybe.fromCallable(() -> StepsResource.getInstance().getStore().getDao().getSteps(steps.getTimestamp()))
                        .subscribeOn(Schedulers.io()).blockingGet();
                if (stored == null || stored.getStepCount() != steps.getStepCount()) {
                    return false;
                }
            }
            return true;
        }, 10000));
    }

    /**
     * A day as the handler computes today (local midnight to the last second), offsetDays from today.
     */
    private static AggregatedTimeRange day(int offsetDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        int start = (int) (calendar.getTimeInMillis() / 1000) + offsetDays * DAY;
        return new AggregatedTimeRange(start, start + DAY - 1, AggregationType.NONE);
    }
}
