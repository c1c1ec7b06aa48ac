/*
 * Follows a paired watch through server activation, against a StandInBackend that accepts one
 * access token. setUp points the app at the backend through tenant files in a temporary S3 folder,
 * signs in with token-1 and selects the UAT tenant, then clears earlier events. Storing a Wearable
 * through storePairedWatch() starts the activation. The test reads the outcome both as JS events
 * and as the activated flag and remote uuid on the stored watch. Setting a different token on the
 * backend makes activation fail with unauth until retry_activation is sent.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.MainActivity;
import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.data.resource.WearableResource;
import com.samsung.heartwiseVcr.standin.StandInBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The watch's activation with the server once pairing has stored it, and H1 retry_activation.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private StandInBackend mBackend;
    private JsSide mJs;

    @Before
    public void setUp() throws Exception {
        // The backend accepts requests only with this token; the sign-in message below uses the
        // same one.
        mBackend = new StandInBackend("token-1");
        File s3Folder = Files.createTempDirectory("s3").toFile();
        // The app reads tenant files from the folder named by this property, so it must be set
        // before the environment request below.
        System.setProperty("aws.s3.folder", s3Folder.getPath());
        StandInBackend.layTenantFiles(s3Folder, "heartwise-tenants-uat", "clinic", mBackend.baseUrl());
        mJs = new JsSide((MainApplication) RuntimeEnvironment.getApplication(),
                Robolectric.buildActivity(MainActivity.class).setup().get(), null);
        mJs.sendMessage("{\"messageType\":\"auth\",\"messageName\":\"authentication\",\"accessToken\":\"token-1\",\"trialId\":\"trial-1\"}");
        // The patientProvider write must resolve before any watch is stored, or there would be no
        // server to activate against.
        assertEquals("resolve", mJs.request("{\"type\":\"environment\",\"body\":{\"endpoint\":\"patientProvider\",\"action\":\"write\","
                + "\"payload\":\"{\\\"tenantEnvironment\\\":\\\"UAT\\\",\\\"tenantId\\\":\\\"clinic\\\"}\"}}").outcome);
        // Drops events produced by sign-in and setup, so the waits in the tests see only their own
        // events.
        mJs.clearEvents();
    }

    @After
    public void tearDown() {
        // Stops the backend so the next test can start its own.
        mBackend.stop();
    }

    @Test
    public void pairedWatchIsActivatedWithTheServersUuid() {
        // Storing the watch is what starts activation; no message is sent for it.
        storePairedWatch("R500-0001");

        JsonObject result = JsonParser.parseString(mJs.waitForEvent("device_activation_result", 10000)).getAsJsonObject();
        assertTrue(result.get("success").getAsBoolean());
        // Waits out the remaining activation answers before the recorded requests are read.
        drain("device_activation_result");
        JsonObject request = JsonParser.parseString(mBackend.received("devices/activation").get(0)).getAsJsonObject();
        assertEquals("R500-0001", request.get("serialNumber").getAsString());
        assertEquals("trial-1", request.get("trialId").getAsString());
        assertEquals("ble", request.get("transportType").getAsString());
        // The stored flag can be set after the event, so it is polled rather than read once.
        assertTrue(JsSide.waitUntil(() -> storedWatch().isActivated(), 5000));
        assertEquals(mBackend.uuidOf("R500-0001"), storedWatch().getRemoteUuid());
    }

    @Test
    public void unauthorizedActivationSendsUnauthAndRetryActivationActivates() {
        // The app still sends token-1, so the backend now rejects activation and the app reports
        // unauth.
        mBackend.setToken("token-2");
        storePairedWatch("R500-0002");

        assertNotNull(mJs.waitForEvent("unauth", 10000));
        drain("unauth");
        assertFalse(storedWatch().isActivated());
        // The backend has issued no uuid for this serial, so nothing was activated server-side.
        assertEquals(null, mBackend.uuidOf("R500-0002"));

        mBackend.setToken("token-1");
        mJs.sendMessage("{\"messageType\":\"network\",\"messageName\":\"retry_activation\"}");

        JsonObject result = JsonParser.parseString(mJs.waitForEvent("device_activation_result", 10000)).getAsJsonObject();
        assertTrue(result.get("success").getAsBoolean());
        assertTrue(JsSide.waitUntil(() -> storedWatch().isActivated(), 5000));
        assertEquals(mBackend.uuidOf("R500-0002"), storedWatch().getRemoteUuid());
        // Exactly one activation request body is expected to be recorded by the backend after the
        // retry.
        assertEquals(1, mBackend.received("devices/activation").size());
    }

    /**
     * Every application start subscribes the HttpDataManager singleton to new watches once more,
     * so one activation per test run so far is under way: wait until the last has answered.
     */
    private void drain(String event) {
        // Each pass waits up to 1000 ms, so the loop ends once a second passes with no further
        // event of that name.
        while (mJs.waitForEvent(event, 1000) != null) {
            // taken off the list
        }
    }

    /**
     * As the pairing code does once the watch's device info is read.
     */
    private void storePairedWatch(String serialNumber) {
        Wearable wearable = new Wearable();
        wearable.setDeviceId(serialNumber);
        wearable.setModel("SM-R500");
        // The second argument is passed as true.
        WearableResource.getInstance().insertOrUpdate(wearable, true);
    }

    private Wearable storedWatch() {
        // Reads the first stored watch; each test stores only one before reading.
        return WearableResource.getInstance().getAllSource().blockingGet().getData().get(0);
    }
}
