/*
 * Sends sync_careplan and config_received JSON through JsSide with no watch session, then reads
 * the resulting Room rows through each resource's DAO. Each test sends one message, waits for the
 * table to hold exactly one row, and checks its fields and UNSYNCED_TO_WATCH status. It then sends
 * changed values and waits for that single row to show them, so the second message must replace
 * the row, not add one. waitForSingleRow does all the polling and moves each read off the main
 * thread.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.clientconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.model.Careplan;
import com.samsung.heartwiseVcr.data.model.clientconfig.ClientConfig;
import com.samsung.heartwiseVcr.data.resource.CareplanResource;
import com.samsung.heartwiseVcr.data.resource.ClientConfigResource;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/**
 * sync_careplan (bluetooth) and config_received (client_config), with no watch connected: the
 * rows are stored, replaced by later ones, and stay unsynced to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class CareplanAndConfigTest {

    private JsSide mJs;

    @Before
    public void setUp() {
        // The other two constructor arguments are null, so no watch takes part.
        mJs = new JsSide((MainApplication) RuntimeEnvironment.getApplication(), null, null);
    }

    @Test
    public void syncCareplanStoresThePlanAndReplacesItForTheSameTrial() {
        sendCareplan(3, 45);
        // The condition accepts any row; only the row count matters for the first message.
        Careplan plan = waitForSingleRow(() -> CareplanResource.getInstance().getStore().getDao().getAll(), p -> true);
        assertEquals("trial-c10", plan.getTrialId());
        assertEquals(1700086400L, plan.getStartTime());
        assertEquals("de_DE", plan.getLanguage());
        // The goal fields are compared as one list; sendCareplan(3, 45) must give [3, 1800, 11,
        // 14, 90, 130].
        assertEquals(Arrays.asList(3, 1800, 11, 14, 90, 130), Arrays.asList(plan.getDaysPerWeek(),
                plan.getDurationPerDayInSeconds(), plan.getMinRPE(), plan.getMaxRPE(), plan.getMinHR(), plan.getMaxHR()));
        // The DEFAULT and WALKING entries of maxExerciseMinutes land in mDefault and mWalking.
        assertEquals(60, plan.getMaxExerciseMinutes().mDefault);
        assertEquals(45, plan.getMaxExerciseMinutes().mWalking);
        assertEquals(SyncStatus.UNSYNCED_TO_WATCH, plan.getSyncStatus());

        sendCareplan(5, 20);
        // The predicate waits for daysPerWeek 5, so the row from the first send does not satisfy
        // it, and the size-one check shows that the second plan for the same trial replaced the
        // first.
        plan = waitForSingleRow(() -> CareplanResource.getInstance().getStore().getDao().getAll(), p -> p.getDaysPerWeek() == 5);
        assertEquals(20, plan.getMaxExerciseMinutes().mWalking);
    }

    @Test
    public void configReceivedStoresTheConfigAsTheOnlyRow() {
        sendConfig(7, true, "+49 30 1234", 12);
        ClientConfig config = waitForSingleRow(() -> ClientConfigResource.getInstance().getStore().getDao().getAll(), c -> true);
        assertEquals(7, config.getHardResetDurationInDays());
        assertTrue(config.isMidNightReset());
        // The contacts keep the order of the JSON array, with the passed contact first.
        assertEquals(Arrays.asList("+49 30 1234", "help@example.org"), config.getSupportContacts());
        assertEquals(12, config.getUnsyncedExerciseTimeInHours());
        assertEquals(SyncStatus.UNSYNCED_TO_WATCH, config.getSyncStatus());

        sendConfig(3, false, "+1 555 0100", 24);
        config = waitForSingleRow(() -> ClientConfigResource.getInstance().getStore().getDao().getAll(),
                c -> c.getHardResetDurationInDays() == 3);
        assertEquals(Arrays.asList("+1 555 0100", "help@example.org"), config.getSupportContacts());
        assertEquals(24, config.getUnsyncedExerciseTimeInHours());
    }

    private void sendCareplan(int daysPerWeek, int walkingMinutes) {
        // Only daysPerWeek and the WALKING minutes vary; every other value, the trial id included,
        // is fixed, so both sends target the same trial.
        mJs.sendMessage("{\"messageType\":\"bluetooth\",\"messageName\":\"sync_careplan\",\"carePlanJson\":{"
                + "\"trialId\":\"trial-c10\",\"createTime\":1700000000,\"startTime\":1700086400,"
                + "\"timezone\":\"Europe/Berlin\",\"language\":\"de_DE\",\"exerciseGoal\":{\"daysPerWeek\":" + daysPerWeek
                + ",\"durationPerDayInSeconds\":1800,\"minRPE\":11,\"maxRPE\":14,\"minHR\":90,\"maxHR\":130},"
                + "\"maxExerciseMinutes\":{\"DEFAULT\":60,\"WALKING\":" + walkingMinutes
                + ",\"JOGGING\":30,\"CYCLING\":-1,\"TREADMILL\":-1}}}");
    }

    private void sendConfig(int hardResetDays, boolean midNightReset, String contact, int unsyncedHours) {
        // contact is spliced between quotes without escaping, so callers must pass text with no
        // quote or backslash.
        mJs.sendMessage("{\"messageType\":\"client_config\",\"messageName\":\"config_received\",\"config\":{\"content\":{"
                + "\"wearableSetting\":{\"hardResetDurationInDays\":" + hardResetDays + ",\"midNightReset\":" + midNightReset + "},"
                + "\"deviceIssues\":{\"supportContacts\":[\"" + contact + "\",\"help@example.org\"]},"
                + "\"bluetooth\":{\"unsyncedExerciseTimeInHours\":" + unsyncedHours + "}}}}");
    }

    /**
     * Waits until the table holds exactly one row and it meets the condition. Reads run on an io
     * thread, as Room refuses the main one.
     */
    private static <T> T waitForSingleRow(Callable<List<T>> read, Predicate<T> condition) {
        AtomicReference<List<T>> rows = new AtomicReference<>();
        // Each poll re-reads the whole table. The DAO call runs on an io thread while the test
        // thread blocks on blockingGet, and the last list read is kept for the return.
        assertTrue(JsSide.waitUntil(() -> {
            rows.set(Single.fromCallable(read).subscribeOn(Schedulers.io()).blockingGet());
            return rows.get().size() == 1 && condition.test(rows.get().get(0));
        }, 10000));
        // Reached only after waitUntil succeeds, so the kept list holds exactly one row.
        return rows.get().get(0);
    }
}
