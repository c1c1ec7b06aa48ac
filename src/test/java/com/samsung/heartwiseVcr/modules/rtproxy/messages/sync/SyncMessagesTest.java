/*
 * Checks that the toggle_auto_sync setting decides whether an unforced sync, started by
 * internet_access_status, uploads stored steps to a StandInBackend. The single test first clears
 * any sync state with a forced start_sync and turns auto-sync off. It then points the app at the
 * backend, signs in, and has a watch record activated. Finally it stores one steps row and sends
 * the internet message twice: once with auto-sync off, when no pedometer request is expected, and
 * once with it on, when the upload and the row's server code 200 are expected.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.data.model.steps.Steps;
import com.samsung.heartwiseVcr.data.resource.AuthenticationResource;
import com.samsung.heartwiseVcr.data.resource.StepsResource;
import com.samsung.heartwiseVcr.data.resource.WearableResource;
import com.samsung.heartwiseVcr.standin.StandInBackend;

import io.reactivex.Maybe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * toggle_auto_sync, seen through the automatic (unforced) sync that internet_access_status starts:
 * with no watch connected it uploads the stored steps to the server, unless auto-sync is off.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncMessagesTest {

    @Test
    public void autoSyncOffRefusesAnUnforcedSyncAndOnAllowsIt() throws Exception {
        // The JsSide and backend are made in the test rather than in setUp, so the finally block
        // can reset both.
        JsSide js = new JsSide((MainApplication) RuntimeEnvironment.getApplication(), null, null);
        StandInBackend backend = new StandInBackend("token-1");
        String internetOn = "{\"messageType\":\"app\",\"messageName\":\"internet_access_status\",\"isConnected\":true}";
        try {
            // A forced sync before the app has a server ends at once and leaves later syncs free.
            js.sendMessage("{\"messageType\":\"sync\",\"messageName\":\"start_sync\"}");
            JsSide.idleFor(500);
            // Auto-sync is off before the app has a server, so no sync started by the setup below
            // can upload anything.
            js.sendMessage(toggleAutoSync(false));
            // The app is pointed at the backend and signed in, and a watch record is activated
            // there, as pairing would do.
            File s3Folder = Files.createTempDirectory("s3").toFile();
            System.setProperty("aws.s3.folder", s3Folder.getPath());
            StandInBackend.layTenantFiles(s3Folder, "heartwise-tenants-prod-uw2", "tenant-k2", backend.baseUrl());
            // PROD with tenant-k2 matches the tenant files laid just above in the prod-uw2 bucket.
            assertEquals("resolve", js.request("{\"type\":\"environment\",\"body\":{\"endpoint\":\"patientProvider\","
                    + "\"action\":\"write\",\"payload\":\"{\\\"tenantEnvironment\\\":\\\"PROD\\\",\\\"tenantId\\\":\\\"tenant-k2\\\"}\"}}").outcome);
            js.sendMessage("{\"messageType\":\"auth\",\"messageName\":\"authentication\",\"accessToken\":\"token-1\",\"trialId\":\"trial-k2\"}");
            String[] trialId = new String[1];
            // Listens on the authentication stream until the trial id from the sign-in message
            // arrives, then stops listening.
            Disposable signedIn = AuthenticationResource.getInstance().getAuthenticationStream()
                    .subscribe(authentication -> trialId[0] = authentication.getTrialId());
            assertTrue(JsSide.waitUntil(() -> "trial-k2".equals(trialId[0]), 10000));
            signedIn.dispose();
            Wearable wearable = new Wearable();
            wearable.setDeviceId("watch-k2");
            WearableResource.getInstance().insertOrUpdate(wearable, true);
            // The watch must be activated before steps can be uploaded for it; the backend
            // activates it once it is stored.
            assertTrue(JsSide.waitUntil(() -> {
                Wearable current = WearableResource.getInstance().getWearableStream().blockingFirst();
                return current.getDeviceId().equals("watch-k2") && current.isActivated();
            }, 10000));

            Steps steps = new Steps();
            // Rounds the current second down to a 600-second boundary and goes back one day.
            // Example: 1700000123 becomes 1699999800, minus 86400 gives 1699913400.
            steps.setTimestamp((int) (System.currentTimeMillis() / 1000 / 600 * 600) - 86400);
            steps.setStepCount(321);
            StepsResource.getInstance().insertList(Collections.singletonList(steps));
            // Server code 0 marks the row as stored but not yet uploaded.
            assertTrue(JsSide.waitUntil(() -> storedServerCode(steps.getTimestamp()) == 0, 10000));

            js.sendMessage(internetOn);
            // With auto-sync off nothing should reach the backend; two seconds of idling gives a
            // wrongly started sync time to show up.
            JsSide.idleFor(2000);
            assertEquals(0, backend.received("pedometer").size());

            js.sendMessage(toggleAutoSync(true));
            // A second internet message is needed, because the first one was refused.
            js.sendMessage(internetOn);
            assertTrue(backend.waitFor("pedometer", 1, 10000));
            JsonObject interval = JsonParser.parseString(backend.received("pedometer").get(0)).getAsJsonObject()
                    .getAsJsonArray("stepsData").get(0).getAsJsonObject();
            assertEquals(steps.getTimestamp(), interval.get("startTime").getAsInt());
            assertEquals(321, interval.get("stepCount").getAsInt());
            // The steps are marked synced; the sync then ends here, not in a later test.
            assertTrue(JsSide.waitUntil(() -> storedServerCode(steps.getTimestamp()) == 200, 10000));
            // Lets the sync finish within this test.
            JsSide.idleFor(300);
        } finally {
            // Runs even if an assertion fails, so auto-sync is left on and the backend stopped.
            js.sendMessage(toggleAutoSync(true));
            backend.stop();
        }
    }

    /**
     * The stored steps' server code, -1 when there are none (read on io: Room refuses the main thread).
     */
    private static int storedServerCode(int timestamp) {
        // An empty Maybe (no row) turns into -1 through blockingGet's default value.
        return Maybe.fromCallable(() -> StepsResource.getInstance().getStore().getDao().getSteps(timestamp))
                .map(Steps::getServerCode).subscribeOn(Schedulers.io()).blockingGet(-1);
    }

    private static String toggleAutoSync(boolean enable) {
        // The boolean is written raw, giving true or false in the JSON.
        return "{\"messageType\":\"sync\",\"messageName\":\"toggle_auto_sync\",\"enable\":" + enable + "}";
    }
}
