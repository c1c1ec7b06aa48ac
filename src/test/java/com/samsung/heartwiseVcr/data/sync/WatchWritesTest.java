package com.samsung.heartwiseVcr.data.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.WatchSession;
import com.samsung.heartwiseVcr.data.model.exercise.Exercise;
import com.samsung.heartwiseVcr.data.model.reminder.Reminder;
import com.samsung.heartwiseVcr.data.resource.CareplanResource;
import com.samsung.heartwiseVcr.data.resource.ClientConfigResource;
import com.samsung.heartwiseVcr.data.resource.ExerciseResource;
import com.samsung.heartwiseVcr.data.resource.ReminderResource;
import com.samsung.heartwiseVcr.standin.StandInWatch;
import com.samsung.heartwiseVcr.standin.StandInWatch.Received;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * What the phone sends a paired watch: time data (new session, zone change), care plan, client
 * config, internet status, reminders and manual exercises, each decoded by the watch as sent and
 * then marked synced to the watch in the app's store.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchWritesTest {

    private static final long WAIT_MS = 20000;

    private WatchSession mSession;
    private StandInWatch mWatch;

    @Test
    public void storedChangesReachThePairedWatchAndAreMarkedSynced() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        mSession = new WatchSession();
        mWatch = mSession.watch;
        try {
            mSession.pair();
            // The sync that the new session starts runs first.
            assertNotNull(next("SYNC", "request", "COMMAND"));
            settle();
            checkInternetStatus();
            checkTimeData();
            checkCareplanAndConfig();
            checkReminders();
            checkManualExercises();
        } finally {
            TimeZone.setDefault(zone);
            mSession.stop();
        }
    }

    /**
     * A3: true is written and syncs three ways (a sync command follows); false only syncs to the
     * watch.
     */
    private void checkInternetStatus() {
        send("app", "internet_access_status", "\"isConnected\":true");
        assertNotNull(next("INTERNET_CONNECTION_STATUS", "connected", 1));
        assertNotNull(next("SYNC", "request", "COMMAND"));
        settle();
        int syncWrites = mWatch.received("SYNC").size();
        send("app", "internet_access_status", "\"isConnected\":false");
        assertNotNull(next("INTERNET_CONNECTION_STATUS", "connected", 0));
        settle();
        assertEquals(syncWrites, mWatch.received("SYNC").size());
    }

    /**
     * The session's time data, then G2: a zone change broadcast sends the new zone.
     */
    private void checkTimeData() {
        Received time = mWatch.received("TIME_DATA").get(0);
        assertEquals(TimeZone.getDefault().getID(), time.get("timezone"));
        assertTrue(Math.abs((Long) time.get("timestamp") - System.currentTimeMillis() / 1000) < 120);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        mSession.app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertNotNull(next("TIME_DATA", "timezone", "Asia/Tokyo"));
    }

    /**
     * C10 and D1.
     */
    private void checkCareplanAndConfig() {
        send("bluetooth", "sync_careplan", "\"carePlanJson\":{\"trialId\":\"trial-1\",\"createTime\":1700000000,"
                + "\"startTime\":1700086400,\"timezone\":\"Europe/Berlin\",\"language\":\"de_DE\",\"exerciseGoal\":{"
                + "\"daysPerWeek\":3,\"durationPerDayInSeconds\":1800,\"minRPE\":11,\"maxRPE\":14,\"minHR\":90,\"maxHR\":130},"
                + "\"maxExerciseMinutes\":{\"DEFAULT\":60,\"WALKING\":45,\"JOGGING\":30,\"CYCLING\":-1,\"TREADMILL\":-1}}");
        Received careplan = next("CAREPLAN", "trialId", "trial-1");
        assertNotNull(careplan);
        assertEquals(Arrays.asList(1700000000L, 1700086400L, "Europe/Berlin", "de_DE"), Arrays.asList(
                careplan.get("createTime"), careplan.get("startTime"), careplan.get("timezone"), careplan.get("language")));
        assertEquals(Arrays.asList(3, 1800, 11, 14, 90, 130, 60), Arrays.asList(careplan.get("daysPerWeek"),
                careplan.get("durationPerDayInSeconds"), careplan.get("minRPE"), careplan.get("maxRPE"),
                careplan.get("minHR"), careplan.get("maxHR"), careplan.get("maxExerciseMinutesDefault")));
        // Walking and jogging by activity code; no limit (-1) is not sent.
        assertEquals("{1001=45, 1002=30}", String.valueOf(careplan.get("maxExerciseMinutes")));
        assertTrue(waitFor(() -> CareplanResource.getInstance().getStore().getDao().getAll().get(0).getSyncStatus()
                == SyncStatus.SYNCED_TO_WATCH));

        send("client_config", "config_received", "\"config\":{\"content\":{"
                + "\"wearableSetting\":{\"hardResetDurationInDays\":7,\"midNightReset\":true},"
                + "\"deviceIssues\":{\"supportContacts\":[\"+49 30 1234\",\"help@example.org\"]},"
                + "\"bluetooth\":{\"unsyncedExerciseTimeInHours\":12}}}");
        Received config = next("CLIENT_CONFIG", "hardResetDurationInDays", 7);
        assertNotNull(config);
        assertEquals(Arrays.asList(1, 12, Arrays.asList("+49 30 1234", "help@example.org")), Arrays.asList(
                config.get("midnightReset"), config.get("unsyncedExerciseTimeInHours"), config.get("supportContacts")));
        assertTrue(waitFor(() -> ClientConfigResource.getInstance().getStore().getDao().getAll().get(0).getSyncStatus()
                == SyncStatus.SYNCED_TO_WATCH));
    }

    /**
     * J1, J2 and J3.
     */
    private void checkReminders() {
        sendReminder("add_reminder", "08:30", true);
        assertNotNull(next("SET_REMINDER", "dueTime", "08:30"));
        assertTrue(waitFor(() -> reminder().getSyncStatus() == SyncStatus.SYNCED_TO_WATCH));

        sendReminder("update_reminder", "19:00", false);
        Received updated = next("SET_REMINDER", "dueTime", "19:00");
        assertEquals(Arrays.asList("r-1", 0x02), Arrays.asList(updated.get("id"), updated.get("status")));
        assertTrue(waitFor(() -> reminder().getSyncStatus() == SyncStatus.SYNCED_TO_WATCH));

        send("reminder", "delete_reminder", "\"reminderId\":\"r-1\"");
        assertNotNull(next("REMOVE_REMINDER", "id", "r-1"));
        assertTrue(waitFor(() -> reminder().isDeleted() && reminder().getSyncStatus() == SyncStatus.SYNCED_TO_WATCH));
    }

    private void sendReminder(String name, String dueTime, boolean isOn) {
        send("reminder", name, "\"reminderJson\":{\"id\":\"r-1\",\"name\":\"Walk\",\"dueTime\":\"" + dueTime
                + "\",\"dueTimezone\":\"Europe/Berlin\",\"isOn\":" + isOn + ",\"recurrence\":[\"SUNDAY\"]}");
    }

    private static Reminder reminder() {
        return ReminderResource.getInstance().getStore().getDao().getById("r-1");
    }

    /**
     * E1 and E2: the exercise goes out, then its server code on SYNC_STATUS, then it is synced.
     * The edited one has 20 heart-rate samples: more than one body of 179 bytes.
     */
    private void checkManualExercises() {
        sendExercise("add_manual_exercise", "LOCAL-ex-1", "1700001800000", 3, 2);
        Received added = next("EXERCISE", "uuid", "ex-1");
        assertNotNull(added);
        assertEquals(Arrays.asList("Europe/Berlin", 1700000000000L, 1700001800000L, 3, 1001, 100, 2100),
                Arrays.asList(added.get("timezone"), added.get("startTime"), added.get("endTime"), added.get("rpe"),
                        added.get("activityType"), added.get("startStep"), added.get("stopStep")));
        assertEquals(Arrays.asList("1700000060:90", "1700000120:91"), added.get("hrmData"));
        assertNotNull(next("SYNC_STATUS", "ids", Collections.singletonList("ex-1")));
        assertTrue(waitFor(() -> toBeSyncedToWatch().isEmpty()));

        sendExercise("edit_exercise", "ex-1", "1700002400000", 5, 20);
        Received edited = next("EXERCISE", "rpe", 5);
        assertNotNull(edited);
        assertEquals(Arrays.asList("ex-1", 1700002400000L), Arrays.asList(edited.get("uuid"), edited.get("endTime")));
        assertEquals("1700001200:109", ((List<?>) edited.get("hrmData")).get(19));
        assertTrue(waitFor(() -> toBeSyncedToWatch().isEmpty()));
    }

    private void sendExercise(String name, String clientLocalId, String endTime, int rpe, int samples) {
        StringBuilder hrmData = new StringBuilder();
        for (int i = 1; i <= samples; i++) {
            hrmData.append(i > 1 ? "," : "").append("{\"heartrate\":").append(89 + i)
                    .append(",\"timestamp\":\"").append(1700000000 + 60 * i).append("\"}");
        }
        send("exercise", name, "\"type\":\"manual\",\"exerciseJson\":{\"clientLocalId\":\"" + clientLocalId
                + "\",\"timezone\":\"Europe/Berlin\",\"startTime\":\"1700000000000\",\"endTime\":\"" + endTime + "\","
                + "\"activityType\":\"WALKING\",\"rpe\":" + rpe + ",\"symptoms\":[],\"hrmData\":[" + hrmData + "],"
                + "\"pedometerData\":{\"startStep\":100,\"stopStep\":2100,\"distance\":1.5,\"calorie\":80.0}}");
    }

    private static List<Exercise> toBeSyncedToWatch() {
        return ExerciseResource.getInstance().getStore().getAllToBeSyncedToWatch().blockingGet().getData();
    }

    /*****  HELPERS *****/

    /**
     * The next message of that name whose field has the value (earlier ones are skipped); null
     * when none comes in time.
     */
    private Received next(String name, String field, Object value) {
        Received message;
        do {
            message = mWatch.waitFor(name, WAIT_MS);
        } while (message != null && !value.equals(message.get(field)));
        return message;
    }

    /**
     * Sends once no sync runs: DataSyncManager's queue is not thread-safe, and a sync that a store
     * answer (on an io thread) asks for while another one ends can be lost.
     */
    private void send(String type, String name, String fields) {
        assertTrue(JsSide.waitUntil(() -> DataSyncManager.getSyncJobType() == SyncJobType.IDLE, 60000));
        mSession.send(type, name, fields);
    }

    /**
     * Waits until no sync runs, also after the pause before a queued one starts.
     */
    private static void settle() {
        assertTrue(JsSide.waitUntil(() -> DataSyncManager.getSyncJobType() == SyncJobType.IDLE, 60000));
        JsSide.idleFor(3500);
        assertTrue(JsSide.waitUntil(() -> DataSyncManager.getSyncJobType() == SyncJobType.IDLE, 60000));
    }

    /**
     * Polls a store read, run on an io thread as Room refuses the main one.
     */
    private static boolean waitFor(Callable<Boolean> read) {
        return JsSide.waitUntil(() -> Single.fromCallable(read).subscribeOn(Schedulers.io())
                .onErrorReturnItem(false).blockingGet(), WAIT_MS);
    }
}
