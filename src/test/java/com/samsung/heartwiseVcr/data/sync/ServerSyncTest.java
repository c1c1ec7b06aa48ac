/*
 * Runs the app under Robolectric against a StandInBackend whose tenant files lie in a temporary S3
 * folder. It signs in through JsSide and stores an activated wearable as a recovered pairing
 * would. Each test stores analytics, an exercise, steps and a dropbox element, then starts a sync,
 * either with the JS start_sync message or by calling DataSyncService directly. It then checks
 * both what the backend received and what stays unsynced locally. setUp and tearDown both wait for
 * the sync state to be IDLE, so one test's sync never overlaps the next.
 */
package com.samsung.heartwiseVcr.data.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.MainActivity;
import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.db.AnalyticsDao;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsContext;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsElement;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsEvent;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsField;
import com.samsung.heartwiseVcr.data.model.exercise.Exercise;
import com.samsung.heartwiseVcr.data.model.exercise.ExerciseType;
import com.samsung.heartwiseVcr.data.model.exercise.HrmData;
import com.samsung.heartwiseVcr.data.model.steps.Steps;
import com.samsung.heartwiseVcr.data.resource.AnalyticsResource;
import com.samsung.heartwiseVcr.data.resource.DropboxResource;
import com.samsung.heartwiseVcr.data.resource.ExerciseResource;
import com.samsung.heartwiseVcr.data.resource.StepsResource;
import com.samsung.heartwiseVcr.data.resource.WearableResource;
import com.samsung.heartwiseVcr.standin.StandInBackend;
import com.samsung.heartwiseVcr.utils.time.TimeUtil;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * K1 start_sync without a watch and the DataSyncService alarm: stored analytics, exercises, steps
 * and dropbox elements go to the server and are marked synced.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

    private static final String START_SYNC = "{\"messageType\":\"sync\",\"messageName\":\"start_sync\"}";

    private StandInBackend mBackend;
    private JsSide mJs;
    // Start of the 10-minute interval an hour ago: steps there are ready for the server.
    private final int mInterval = TimeUtil.getStartOf10MinuteInterval((int) TimeUtil.nowInSeconds() - 3600);

    @Before
    public void setUp() throws Exception {
        // The backend accepts token-1, the token the app signs in with; setToken later changes
        // what it accepts.
        mBackend = new StandInBackend("token-1");
        File s3Folder = Files.createTempDirectory("s3").toFile();
        // Each run gets a new temporary folder, whose path is published as aws.s3.folder before
        // the tenant files are laid in it.
        System.setProperty("aws.s3.folder", s3Folder.getPath());
        // The files map the UAT tenant "clinic" to the backend's base URL, the tenant the
        // environment request below then selects.
        StandInBackend.layTenantFiles(s3Folder, "heartwise-tenants-uat", "clinic", mBackend.baseUrl());
        mJs = new JsSide((MainApplication) RuntimeEnvironment.getApplication(),
                Robolectric.buildActivity(MainActivity.class).setup().get(), null);
        mJs.sendMessage("{\"messageType\":\"auth\",\"messageName\":\"authentication\",\"accessToken\":\"token-1\",\"trialId\":\"trial-1\"}");
        mJs.request("{\"type\":\"environment\",\"body\":{\"endpoint\":\"patientProvider\",\"action\":\"write\","
                + "\"payload\":\"{\\\"tenantEnvironment\\\":\\\"UAT\\\",\\\"tenantId\\\":\\\"clinic\\\"}\"}}");
        // A watch paired and activated with the server, stored as a recovered pairing stores it.
        Wearable wearable = new Wearable();
        wearable.setDeviceId("R500-0100");
        wearable.setActivated(true);
        wearable.setRemoteUuid("watch-uuid-1");
        WearableResource.getInstance().insertOrUpdate(wearable, true);
        // The stored wearable may show up later, so the wearable stream is polled until it is the
        // activated R500-0100, for up to 10 s.
        assertTrue(JsSide.waitUntil(() -> {
            Wearable current = WearableResource.getInstance().getWearableStream().blockingFirst();
            return current.getDeviceId().equals("R500-0100") && current.isActivated();
        }, 10000));
        // A sync still running from setup would overlap the test's own, so the test fails if the
        // state is not IDLE within 10 s.
        assertTrue("a sync left running", JsSide.waitUntil(() -> DataSyncManager.getSyncJobType() == SyncJobType.IDLE, 10000));
    }

    @After
    public void tearDown() {
        // The sync's last steps run on the main looper: let them finish before the test ends.
        JsSide.waitUntil(() -> DataSyncManager.getSyncJobType() == SyncJobType.IDLE, 10000);
        mBackend.stop();
    }

    @Test
    public void startSyncWithoutWatchUploadsStoredDataAndMarksItSynced() {
        storeData();
        mJs.sendMessage(START_SYNC);

        // With no watch link the result reports bluetooth_off, yet the uploads below still happen,
        // so this error does not mean nothing was synced.
        assertEquals("{\"syncError\":\"bluetooth_off\"}", mJs.waitForEvent("manual_sync_result", 20000));
        // Both stored events arrive together under data.app.elements[0] of the first analytics
        // upload.
        JsonObject analytics = json(mBackend.received("analytics").get(0)).getAsJsonObject("data")
                .getAsJsonObject("app").getAsJsonArray("elements").get(0).getAsJsonObject();
        assertEquals(2, analytics.getAsJsonArray("events").size());
        JsonObject activity = json(mBackend.received("activity/sensor").get(0));
        assertEquals("ex-1", activity.get("clientLocalId").getAsString());
        assertEquals(2, activity.getAsJsonArray("hrmData").size());
        // The two records in one interval are summed, 30 + 20 = 50, over mInterval to mInterval +
        // 599 (600 s). The timezone is removed because it depends on the machine running the test.
        assertEquals("[{\"startTime\":" + mInterval + ",\"endTime\":" + (mInterval + 599) + ",\"stepCount\":50}]",
                stepsWithoutTimezone(json(mBackend.received("pedometer").get(0)).getAsJsonArray("stepsData")));
        JsonObject dropbox = json(mBackend.received("dropbox").get(0));
        assertEquals("TPK Installation completed", dropbox.getAsJsonObject("content").get("Message").getAsString());
        // Dropbox uploads carry the trial the app signed in with.
        assertEquals("trial-1", dropbox.get("trialId").getAsString());
        assertMarkedSynced();

        // What the server accepted is not uploaded again.
        mJs.sendMessage(START_SYNC);
        // Waiting for the second result means the second sync has finished, so a count of 1 shows
        // no second upload rather than a slow one.
        assertNotNull(mJs.waitForEvent("manual_sync_result", 20000));
        assertEquals(1, mBackend.received("analytics").size());
    }

    @Test
    public void alarmSyncUploadsStoredStepsAndSchedulesTheNextRun() throws Exception {
        // The alarm's sync is not forced: it needs auto-sync on.
        mJs.sendMessage("{\"messageType\":\"sync\",\"messageName\":\"toggle_auto_sync\",\"enable\":true}");
        // One record 60 s into the interval an hour ago, old enough for unsyncedSteps to include
        // it.
        StepsResource.getInstance().insertList(Arrays.asList(steps(mInterval + 60, 30)));
        assertTrue(JsSide.waitUntil(() -> unsyncedSteps().size() == 1, 5000));
        Context context = RuntimeEnvironment.getApplication();

        // onHandleIntent is called directly rather than through a service start, so no alarm has
        // to fire; the upload is then awaited.
        Robolectric.buildIntentService(DataSyncService.class).create().get()
                .onHandleIntent(new Intent(context, DataSyncService.class));

        assertTrue(mBackend.waitFor("pedometer", 1, 10000));
        assertTrue(JsSide.waitUntil(() -> unsyncedSteps().isEmpty(), 5000));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // Integer division drops the fraction, so a trigger 600.4 s away counts as 600. The range
        // allows up to 10 s spent since the alarm was set.
        long inSeconds = (alarm.triggerAtTime - System.currentTimeMillis()) / 1000;
        assertTrue(inSeconds > 590 && inSeconds <= 600);
        // The next alarm starts DataSyncService itself, so the sync keeps repeating.
        assertEquals(DataSyncService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void uploadsTheServerRefusesStayUnsyncedUntilItAcceptsThem() {
        storeData();
        // The backend now expects another token than the app sends, so each upload is answered
        // 401.
        mBackend.setToken("token-expired");
        mJs.sendMessage(START_SYNC);

        assertNotNull(mJs.waitForEvent("manual_sync_result", 20000));
        // received lists only accepted bodies, so both stay empty after the refusals.
        assertTrue(mBackend.received("analytics").isEmpty() && mBackend.received("activity/sensor").isEmpty());
        // The event keeps the refusal's code, 401, yet stays in the unsynced list.
        assertEquals(401, analyticsEvents().get(0).getServerCode());
        // Every kind stays pending: one exercise, both step records and the dropbox element.
        assertEquals(1, ExerciseResource.getInstance().getStore().getAllToBeSyncedToServer().blockingGet().getData().size());
        assertEquals(2, unsyncedSteps().size());
        assertEquals(1, DropboxResource.getInstance().getDropboxElements().blockingGet().size());

        // With the accepted token restored, the same stored items upload on the next start_sync.
        mBackend.setToken("token-1");
        mJs.sendMessage(START_SYNC);

        assertNotNull(mJs.waitForEvent("manual_sync_result", 20000));
        assertMarkedSynced();
    }

    /**
     * Two analytics events, an exercise of the watch with heart-rate samples, two step records in
     * one 10-minute interval and a dropbox element, stored as the watch services store them.
     */
    private void storeData() {
        AnalyticsContext context = new AnalyticsContext();
        context.setTrialId("trial-1");
        context.setModel("SM-R500");
        AnalyticsElement element = new AnalyticsElement();
        element.setAnalyticsContext(context);
        // Event timestamps are strings, 60 s apart.
        element.setAnalyticsEvents(Arrays.asList(event("ev-1", "1700000000"), event("ev-2", "1700000060")));
        AnalyticsResource.getInstance().insert(element);

        Exercise exercise = new Exercise(ExerciseType.WEARABLE);
        exercise.setUuid("ex-1");
        // Exercise times are in milliseconds while mInterval is in seconds, hence × 1000; the
        // exercise spans exactly that 10-minute interval.
        exercise.setStartTime(mInterval * 1000L);
        exercise.setEndTime(mInterval * 1000L + 600000);
        // Heart-rate timestamps stay in seconds, 5 s apart, inside the exercise.
        exercise.setHrmDataList(Arrays.asList(hrm(mInterval, 95), hrm(mInterval + 5, 121)));
        ExerciseResource.getInstance().insert(exercise);

        // At 60 s and 480 s into the same interval, so the server gets one record of 50 steps.
        StepsResource.getInstance().insertList(Arrays.asList(steps(mInterval + 60, 30), steps(mInterval + 480, 20)));
        DropboxResource.insertDropboxElement("running", "running", "TPK Installation completed");

        // The stores may finish later, so this polls until all four report their items, for up to
        // 5 s.
        assertTrue(JsSide.waitUntil(() -> analyticsEvents().size() == 2 && unsyncedSteps().size() == 2
                && ExerciseResource.getInstance().getStore().getAllToBeSyncedToServer().blockingGet().getData().size() == 1
                && DropboxResource.getInstance().getDropboxElements().blockingGet().size() == 1, 5000));
    }

    private void assertMarkedSynced() {
        // Events with an answer from the server (code not 0).
        AnalyticsDao analytics = AnalyticsResource.getInstance().getStore().getDao();
        // Room refuses queries on the main thread, so the DAO call runs on the io scheduler. Each
        // blockingGet runs the query again, so the polling sees fresh rows.
        Single<List<AnalyticsEvent>> answered = Single.fromCallable(() -> analytics.getUnsyncedAnalyticsEvents(0, 500, 0))
                .subscribeOn(Schedulers.io());
        // Both events still come back from this query after a 200, now marked NEEDS_STATUS_UPDATE.
        // The second one's code is polled, then the first one's is checked.
        assertTrue(JsSide.waitUntil(() -> answered.blockingGet().size() == 2
                && answered.blockingGet().get(1).getServerCode() == 200, 5000));
        assertEquals(200, answered.blockingGet().get(0).getServerCode());
        assertEquals(SyncStatus.NEEDS_STATUS_UPDATE, answered.blockingGet().get(0).getSyncStatus());
        assertTrue(ExerciseResource.getInstance().getStore().getAllToBeSyncedToServer().blockingGet().getData().isEmpty());
        assertTrue(unsyncedSteps().isEmpty());
        assertTrue(DropboxResource.getInstance().getDropboxElements().blockingGet().isEmpty());
    }

    private List<AnalyticsEvent> analyticsEvents() {
        List<AnalyticsElement> elements = AnalyticsResource.getInstance().getUnsyncedAnalyticsElements().blockingGet();
        // Only the first pending element's events are returned, or an empty list when none is
        // pending, so size checks do not throw.
        return elements.isEmpty() ? Arrays.asList() : elements.get(0).getAnalyticsEvents();
    }

    private List<Steps> unsyncedSteps() {
        // Only steps before the current second are returned; the records these tests store lie an
        // hour back, so all of them are included.
        return StepsResource.getInstance().getUnsyncedStepsBefore((int) TimeUtil.nowInSeconds()).blockingGet();
    }

    private static AnalyticsEvent event(String id, String timestamp) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setId(id);
        event.setCategory("exercise");
        event.setTimestamp(timestamp);
        event.setFields(Arrays.asList(new AnalyticsField("screen", "summary")));
        return event;
    }

    private static HrmData hrm(int timestamp, int value) {
        HrmData hrmData = new HrmData();
        hrmData.setTimestamp(timestamp);
        hrmData.setValue((short) value);
        return hrmData;
    }

    private static Steps steps(int timestamp, int count) {
        Steps steps = new Steps();
        steps.setTimestamp(timestamp);
        steps.setStepCount(count);
        // The device's zone is set here and removed again by stepsWithoutTimezone before the
        // uploads are compared.
        steps.setTimezone(TimeUtil.getTimezoneId());
        return steps;
    }

    /**
     * Changes the array in place and returns its JSON text for a string comparison.
     */
    private static String stepsWithoutTimezone(JsonArray stepsData) {
        for (int i = 0; i < stepsData.size(); i++) {
            stepsData.get(i).getAsJsonObject().remove("timezone");
        }
        return stepsData.toString();
    }

    private static JsonObject json(String text) {
        // Fails with an exception if the body is not a JSON object.
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
