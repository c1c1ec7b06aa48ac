package com.samsung.heartwiseVcr;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.samsung.heartwiseVcr.standin.StandInBackend;
import com.samsung.heartwiseVcr.standin.StandInWatch;
import com.samsung.heartwiseVcr.standin.WatchInfo;
import com.samsung.heartwiseVcr.standin.WatchSyncData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * For the tests that need the watch: the running app with the JavaScript side, the replacement
 * backend (tenant chosen, user signed in) and the stand-in watch with the example data.
 */
public class WatchSession {
    public static final String TOKEN = "token-1";
    public static final String TRIAL_ID = "trial-1";

    public final MainApplication app;
    public final StandInBackend backend;
    public final StandInWatch watch;
    public final JsSide js;

    public WatchSession() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        backend = new StandInBackend(TOKEN);
        File s3Folder = Files.createTempDirectory("s3").toFile();
        System.setProperty("aws.s3.folder", s3Folder.getPath());
        StandInBackend.layTenantFiles(s3Folder, "heartwise-tenants-uat", "clinic-1", backend.baseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        watch = new StandInWatch(app, WatchInfo.fromFile("examples/watch.json"));
        watch.setSyncData(WatchSyncData.fromFile("examples/watch-data.json"));
        watch.start();
        js = new JsSide(app, Robolectric.buildActivity(MainActivity.class).setup().get(), System.out);
        js.request("{\"type\":\"environment\",\"body\":{\"endpoint\":\"patientProvider\",\"action\":\"write\","
                + "\"payload\":\"{\\\"tenantEnvironment\\\":\\\"UAT\\\",\\\"tenantId\\\":\\\"clinic-1\\\"}\"}}");
        send("auth", "authentication", "\"accessToken\":\"" + TOKEN + "\",\"trialId\":\"" + TRIAL_ID + "\"");
    }

    /**
     * Sends {"messageType":type,"messageName":name, fields}.
     */
    public void send(String type, String name, String fields) {
        js.sendMessage("{\"messageType\":\"" + type + "\",\"messageName\":\"" + name + "\""
                + (fields.isEmpty() ? "" : "," + fields) + "}");
    }

    /**
     * The next event of that name; the test fails when none comes within 40 s.
     */
    public String event(String name) {
        String event = js.waitForEvent(name, 40000);
        assertNotNull(name, event);
        return event;
    }

    /**
     * Scans, pairs with the watch and waits until the server has activated it and the kit has
     * stored the watch's address: only from then on does a broken link get restored.
     */
    public WatchSession pair() {
        String deviceId = watch.getInfo().getDeviceId();
        send("bluetooth", "start_scan", "");
        assertTrue(JsSide.waitUntil(() -> {
            String scanResult = js.waitForEvent("ble_scan_result", 0);
            return scanResult != null && scanResult.contains(deviceId);
        }, 20000));
        send("bluetooth", "pair_with_device", "\"deviceId\":\"" + deviceId + "\"");
        String pairResult = js.waitForEvent("ble_pair_result", 90000);
        assertTrue(pairResult, pairResult.contains("\"isSuccess\":true"));
        assertNotNull(watch.waitFor("DEVICE_ACTIVATION", 30000));
        assertTrue(JsSide.waitUntil(() -> watch.getInfo().getAddress().equals(com.samsung.shealthkit.data.SettingsStorage
                .getString(app, com.samsung.shealthkit.data.SettingsStorage.Keys.PAIRED_DEVICE_ADDRESS)), 10000));
        return this;
    }

    public void stop() {
        watch.stop();
        backend.stop();
    }
}
