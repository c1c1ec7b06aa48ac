package com.samsung.heartwiseVcr.data.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.WatchSession;
import com.samsung.heartwiseVcr.data.db.AnalyticsDao;
import com.samsung.heartwiseVcr.data.db.ExerciseDao;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.data.db.StepsDao;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsEvent;
import com.samsung.heartwiseVcr.data.model.exercise.HrmData;
import com.samsung.heartwiseVcr.data.model.steps.Steps;
import com.samsung.heartwiseVcr.data.resource.AnalyticsResource;
import com.samsung.heartwiseVcr.data.resource.ExerciseResource;
import com.samsung.heartwiseVcr.data.resource.StepsResource;
import com.samsung.heartwiseVcr.standin.StandInWatch;
import com.samsung.heartwiseVcr.standin.StandInWatch.Received;
import com.samsung.heartwiseVcr.utils.time.AggregatedTimeRange;
import com.samsung.heartwiseVcr.utils.time.AggregationType;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Syncs with the paired watch (examples/watch-data.json): with auto-sync off the new session starts
 * none; start_sync and a watch request bring its exercises, steps and analytics into the app's db,
 * write the results back and upload them; live steps feed pedometer queries and step records;
 * with auto-sync on again the next session syncs.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSyncTest {

    private static final long WAIT_MS = 30000;
    private static final int DAY = 86400;
    // 2024-05-01 00:00 UTC: the watch's step records add up to 4222 that day and 140 the next.
    private static final int WATCH_DAY = 1714521600;
    private static final String WALK = "3f2b8c1e-5d7a-4e29-9b61-0c4f8a2d7e15";
    private static final String CYCLE = "a7d04e93-21c6-4b8f-8e3a-6f19b2c5d840";

    private WatchSession mSession;
    private StandInWatch mWatch;

    @Test
    public void syncsThePairedWatchByRequestAndAutomaticallyOnlyWhenOn() throws Exception {
        mSession = new WatchSession();
        mWatch = mSession.watch;
        try {
            mSession.send("sync", "toggle_auto_sync", "\"enable\":false");
            mSession.pair();
            // The new session gets the time data, but its sync is refused.
            assertNotNull(mWatch.waitFor("TIME_DATA", WAIT_MS));
            JsSide.idleFor(3000);
            assertTrue(mWatch.received("SYNC").isEmpty());

            checkStartSync();
            checkWatchRequestedSync();
            checkStepsFromTheWatch();

            mSession.send("sync", "toggle_auto_sync", "\"enable\":true");
            int times = mWatch.received("TIME_DATA").size();
            mWatch.dropLink();
            // The next session gets its time data and its sync runs.
            assertTrue(JsSide.waitUntil(() -> syncCommands().size() == 3, 60000));
            assertEquals(times + 1, mWatch.received("TIME_DATA").size());
        } finally {
            mSession.stop();
        }
    }

    /**
     * K1: forced, so the command says the server is not synced yet and the result goes to JS.
     */
    private void checkStartSync() {
        mSession.send("sync", "start_sync", "");
        assertEquals("{\"syncError\":\"none\"}", mSession.js.waitForEvent("manual_sync_result", 60000));
        assertEquals(2, syncCommands().get(0).get("status"));

        ExerciseDao exercises = ExerciseResource.getInstance().getStore().getDao();
        assertEquals((Integer) 1, read(() -> exercises.getCountOfExercisesByUuid(CYCLE)));
        List<Integer> heartRates = new ArrayList<>();
        for (HrmData sample : read(() -> exercises.getHrmDataByUuid(WALK))) {
            heartRates.add((int) sample.getValue());
        }
        assertEquals(Arrays.asList(88, 104, 117, 128, 121, 99), heartRates);
        String walk = body("activity/sensor", WALK);
        assertTrue(walk, walk.contains("{\"heartrate\":128,\"timestamp\":\"1714554900\"}"));
        assertTrue(walk, walk.contains("\"rpe\":13,\"symptoms\":[1,3]"));
        for (String uuid : new String[]{WALK, CYCLE}) {
            assertNotNull(waitForWrite("SYNC_STATUS", "ids", Collections.singletonList(uuid), 1, WAIT_MS));
            assertNotNull(waitForWrite("SYNC_STATUS", "ids", Collections.singletonList(uuid), 200, WAIT_MS));
        }

        StepsDao steps = StepsResource.getInstance().getStore().getDao();
        assertTrue(JsSide.waitUntil(() -> {
            Steps stored = read(() -> steps.getSteps(1714554000));
            return stored != null && stored.getServerCode() == 200 && stored.getSyncStatus() == SyncStatus.SYNCED_TO_WATCH;
        }, WAIT_MS));
        assertEquals(2865, read(() -> steps.getSteps(1714554000)).getStepCount());
        assertTrue(body("pedometer", "").contains("{\"startTime\":1714554000,\"endTime\":1714554599,\"timezone\":\"Europe/London\",\"stepCount\":2865}"));
        assertNotNull(waitForWrite("SYNC_STATUS", "stepCount", 2865, 200, WAIT_MS));

        // Analytics: stored with the watch app's version, uploaded, then acknowledged on the watch.
        List<String> ids = Arrays.asList("evt-0001", "evt-0002");
        assertNotNull(waitForWrite("SYNC_STATUS", "ids", ids, 200, WAIT_MS));
        AnalyticsDao analytics = AnalyticsResource.getInstance().getStore().getDao();
        assertTrue(JsSide.waitUntil(() -> {
            List<AnalyticsEvent> events = read(() -> analytics.getUnsyncedAnalyticsEvents(0, 500, 0));
            return events.size() == 2 && events.get(1).getServerCode() == 200
                    && events.get(1).getSyncStatus() == SyncStatus.SYNCED_TO_WATCH;
        }, WAIT_MS));
        AnalyticsEvent event = read(() -> analytics.getUnsyncedAnalyticsEvents(0, 500, 0)).get(0);
        assertEquals("evt-0001", event.getId());
        assertEquals(mWatch.getInfo().getAppVersion(),
                read(() -> analytics.getAnalyticsContextById(event.getContextId())).getAppVersion());
        assertTrue(body("analytics", "evt-0002").contains("\"appVersion\":\"" + mWatch.getInfo().getAppVersion() + "\""));
        assertNotNull(waitForWrite("SYNC", "dataType", "SYNC_RESULT", 200, WAIT_MS));
    }

    /**
     * A watch request runs as a forced three-way sync, auto-sync off or not.
     */
    private void checkWatchRequestedSync() {
        mWatch.requestSync();
        assertEquals("{\"syncError\":\"none\"}", mSession.js.waitForEvent("manual_sync_result", 60000));
        assertEquals(2, syncCommands().size());
        assertEquals(2, syncCommands().get(1).get("status"));
    }

    /**
     * Live steps are stored; I1 and I2 over steps from the watch.
     */
    private void checkStepsFromTheWatch() {
        mSession.send("pedometer", "pedometer_query", "\"startTime\":" + WATCH_DAY + ",\"endTime\":"
                + (WATCH_DAY + 2 * DAY - 1) + ",\"aggregationType\":1");
        JsonObject result = JsonParser.parseString(mSession.js.waitForEvent("pedometer_query_result", WAIT_MS)).getAsJsonObject();
        assertEquals("[{\"stepCount\":4222,\"timestamp\":1714521600},{\"stepCount\":140,\"timestamp\":1714608000}]",
                result.get("steps").toString());

        // The watch's first day is the record to beat.
        SettingsStorage.saveObject(mSession.app, "Keys_LAST_STEP_RECORD_DAY",
                new AggregatedTimeRange(WATCH_DAY, WATCH_DAY + DAY - 1, AggregationType.NONE));
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        int today = (int) (calendar.getTimeInMillis() / 1000);
        mSession.send("pedometer", "start_step_record_event", "");
        mWatch.sendLiveSteps(120, today + 60);
        StepsDao steps = StepsResource.getInstance().getStore().getDao();
        assertTrue(JsSide.waitUntil(() -> read(() -> steps.getSteps(today + 60)) != null, WAIT_MS));
        assertEquals(120, read(() -> steps.getSteps(today + 60)).getStepCount());
        assertNull(mSession.js.waitForEvent("show_step_record", 1500));
        mWatch.sendLiveSteps(5000, today + 1200);
        assertNotNull(mSession.js.waitForEvent("show_step_record", WAIT_MS));
    }

    /*****  HELPERS *****/

    /**
     * The first write of that name with the field value and status that arrives in time, or null.
     */
    private Received waitForWrite(String name, String field, Object value, int status, long timeoutMs) {
        Received[] found = new Received[1];
        JsSide.waitUntil(() -> {
            for (Received message : mWatch.received(name)) {
                if (value.equals(message.get(field)) && Integer.valueOf(status).equals(message.get("status"))) {
                    found[0] = message;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return found[0];
    }

    private List<Received> syncCommands() {
        List<Received> commands = new ArrayList<>(mWatch.received("SYNC"));
        commands.removeIf(message -> !"COMMAND".equals(message.get("request")));
        return commands;
    }

    /**
     * The first body the server accepted on the endpoint that contains the text.
     */
    private String body(String endpoint, String text) {
        String[] found = new String[1];
        assertTrue(endpoint, JsSide.waitUntil(() -> {
            for (String body : mSession.backend.received(endpoint)) {
                if (body.contains(text)) {
                    found[0] = body;
                    return true;
                }
            }
            return false;
        }, WAIT_MS));
        return found[0];
    }

    /**
     * A db read on an io thread, as Room refuses the main one; null for no row.
     */
    private static <T> T read(Callable<T> query) {
        return Single.fromCallable(() -> Collections.singletonList(query.call())).subscribeOn(Schedulers.io())
                .blockingGet().get(0);
    }
}
