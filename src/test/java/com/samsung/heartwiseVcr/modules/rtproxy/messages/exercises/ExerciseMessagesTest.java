/*
 * Checks that exercise messages sent through JsSide end up as stored Exercise rows while no watch
 * is connected. Each test sends an add_manual_exercise or edit_exercise message built by
 * message(). It then polls the rows still waiting for the watch through waitForExercise() until
 * the expected uuid, and any extra condition, appears. Since that query returns only rows not yet
 * on the watch, every exercise checked here must still be marked UNSYNCED_TO_WATCH to be found at
 * all.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.exercises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.model.exercise.Exercise;
import com.samsung.heartwiseVcr.data.model.exercise.ExerciseType;
import com.samsung.heartwiseVcr.data.resource.ExerciseResource;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * add_manual_exercise and edit_exercise, with no watch connected: the exercise is stored and stays
 * unsynced to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseMessagesTest {

    private JsSide mJs;

    @Before
    public void setUp() {
        // A fresh JsSide for each test, with no activity and null for the third argument; the
        // stored rows themselves carry over between tests, so each test uses its own uuid.
        mJs = new JsSide((MainApplication) RuntimeEnvironment.getApplication(), null, null);
    }

    @Test
    public void addManualExerciseStoresIt() {
        // The client id LOCAL-ex-1 is looked up below as uuid ex-1, so the test expects the stored
        // uuid to be the client id without its LOCAL- prefix.
        mJs.sendMessage(message("add_manual_exercise", "manual", "LOCAL-ex-1", "1700000000000", "1700001800000",
                null, "WALKING", 3, "[1,3]"));

        // The add leaves only one version of the row, so any row with the uuid will do here.
        Exercise exercise = waitForExercise("ex-1", e -> true);
        assertEquals(ExerciseType.MANUAL, exercise.getType());
        assertEquals("Europe/Berlin", exercise.getTimezone());
        // No cooldownStartTime is sent (null leaves the key out), so the stored cooldown start is
        // expected to be -1.
        assertEquals(Arrays.asList(1700000000000L, 1700001800000L, -1L),
                Arrays.asList(exercise.getStartTime(), exercise.getEndTime(), exercise.getCoolDownStartTime()));
        // activity WALKING, rpe, symptoms 1 and 3 as bits, steps, peak heart rate, server code
        assertEquals(Arrays.asList(1001, 3, 5, 100, 2100, 92, 200), Arrays.asList(exercise.getActivityType(),
                (int) exercise.getRpe(), exercise.getSymptoms(), exercise.getStartStep(), exercise.getStopStep(),
                (int) exercise.getPeakHr(), exercise.getServerCode()));
        // One entry for each of the two hrmData samples in the message.
        assertEquals(2, exercise.getHrmDataList().size());
        assertEquals(SyncStatus.UNSYNCED_TO_WATCH, exercise.getSyncStatus());
    }

    @Test
    public void peakHeartRateIsTheHighestSample() {
        // A workout that starts at rest: 70 bpm, then 88.
        mJs.sendMessage(message("add_manual_exercise", "manual", "LOCAL-ex-4", "1700000000000", "1700001800000",
                null, "WALKING", 3, "[]").replace("\"heartrate\":92", "\"heartrate\":70"));
        // The test expects 88 rather than 70: the maximum over the samples, not the first one.
        assertEquals(88, waitForExercise("ex-4", e -> true).getPeakHr());
    }

    @Test
    public void editExerciseUpdatesTheStoredOne() {
        // The edit below must find a row that already exists, so the add is awaited before the
        // edit is sent.
        mJs.sendMessage(message("add_manual_exercise", "manual", "LOCAL-ex-2", "1700000000000", "1700001800000",
                null, "WALKING", 3, "[1,3]"));
        waitForExercise("ex-2", e -> true);

        mJs.sendMessage(message("edit_exercise", "manual", "ex-2", "1700000000000", "1700002400000",
                "1700002000000", "CYCLING", 5, "[]"));

        // A row with uuid ex-2 already exists from the add, so the condition rpe == 5 is what
        // waits for the edited version rather than returning the old one.
        Exercise exercise = waitForExercise("ex-2", e -> e.getRpe() == 5);
        // The edit moves the end from 1700001800000 to 1700002400000 and adds a cooldown start;
        // start and timezone are sent unchanged.
        assertEquals(Arrays.asList(1700002400000L, 1700002000000L), Arrays.asList(exercise.getEndTime(), exercise.getCoolDownStartTime()));
        // CYCLING is expected as 11007, and the empty symptom list clears the earlier 5 to 0.
        assertEquals(Arrays.asList(11007, 0), Arrays.asList(exercise.getActivityType(), exercise.getSymptoms()));
        assertEquals(SyncStatus.UNSYNCED_TO_WATCH, exercise.getSyncStatus());
        // Still one unsynced row: the edit replaced the stored exercise instead of adding a second
        // one.
        assertEquals(1, exercises().size());

        // Watch exercises are edited in seconds and stored in milliseconds.
        mJs.sendMessage(message("edit_exercise", "wearable", "ex-3", "1700000000", "1700001800",
                "1700001500", "JOGGING", 4, "[2]"));
        // ex-3 was never added, yet the edit is expected to leave a stored row for it.
        Exercise watchExercise = waitForExercise("ex-3", e -> true);
        assertEquals(ExerciseType.WEARABLE, watchExercise.getType());
        // Each seconds value is multiplied by 1000: 1700000000 becomes 1700000000000, and likewise
        // for the end and cooldown start.
        assertEquals(Arrays.asList(1700000000000L, 1700001800000L, 1700001500000L), Arrays.asList(watchExercise.getStartTime(),
                watchExercise.getEndTime(), watchExercise.getCoolDownStartTime()));
    }

    /**
     * Builds the JSON message. All times are sent as strings, and rpe and the symptom array are
     * sent raw. Two fixed heart-rate samples (92 then 88) and fixed pedometer data are always
     * included. A null coolDownStartTime leaves the cooldownStartTime key out entirely.
     */
    private static String message(String name, String type, String clientLocalId, String startTime, String endTime,
                                  String coolDownStartTime, String activityType, int rpe, String symptoms) {
        return "{\"messageType\":\"exercise\",\"messageName\":\"" + name + "\",\"type\":\"" + type + "\",\"exerciseJson\":{"
                + "\"clientLocalId\":\"" + clientLocalId + "\",\"timezone\":\"Europe/Berlin\",\"startTime\":\"" + startTime
                + "\",\"endTime\":\"" + endTime + "\","
                + (coolDownStartTime == null ? "" : "\"cooldownStartTime\":\"" + coolDownStartTime + "\",")
                + "\"activityType\":\"" + activityType + "\",\"rpe\":" + rpe + ",\"symptoms\":" + symptoms + ","
                + "\"hrmData\":[{\"heartrate\":92,\"timestamp\":\"1700000060\"},{\"heartrate\":88,\"timestamp\":\"1700000120\"}],"
                + "\"pedometerData\":{\"startStep\":100,\"stopStep\":2100,\"distance\":1.5,\"calorie\":80.0}}}";
    }

    /**
     * Every stored exercise not yet on the watch, read on an io thread (Room refuses the main one).
     */
    private static List<Exercise> exercises() {
        // Blocks until the store answers; only exercises still waiting for the watch are in this
        // list.
        return ExerciseResource.getInstance().getStore().getAllToBeSyncedToWatch().blockingGet().getData();
    }

    private static Exercise waitForExercise(String uuid, Predicate<Exercise> condition) {
        // A one-element array, because the lambda can only assign through an effectively final
        // reference.
        Exercise[] found = new Exercise[1];
        // Polls for up to 10000 ms and fails the test on timeout; the first row matching both uuid
        // and condition is kept.
        assertTrue(JsSide.waitUntil(() -> {
            for (Exercise exercise : exercises()) {
                if (uuid.equals(exercise.getUuid()) && condition.test(exercise)) {
                    found[0] = exercise;
                    return true;
                }
            }
            return false;
        }, 10000));
        return found[0];
    }
}
