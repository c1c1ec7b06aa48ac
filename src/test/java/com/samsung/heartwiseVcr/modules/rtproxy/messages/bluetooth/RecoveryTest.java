package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.WatchSession;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.data.resource.WearableResource;
import com.samsung.heartwiseVcr.standin.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * C9 recover_connection_with_device, as after a reinstall: no scan, no stored pairing; the ids come
 * from JS. Then C11 forget_watch on the recovered pairing.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

    private WatchSession mSession;

    @Before
    public void setUp() throws Exception {
        mSession = new WatchSession();
    }

    @After
    public void tearDown() {
        mSession.stop();
    }

    private List<Wearable> storedWatches() {
        return WearableResource.getInstance().getAllSource().blockingGet().getData();
    }

    /**
     * One test: the recovered pairing and the kit's Bluetooth service outlive a test's application.
     */
    @Test
    public void recoveryPairsWithTheKnownIdsAndForgetWatchUnpairsEverywhere() {
        // The scan for an id nobody advertises times out: PAIRED_DEVICE_NOT_FOUND.
        mSession.send("bluetooth", "recover_connection_with_device",
                "\"recoverDeviceId\":\"W999\",\"recoverRemoteDeviceId\":\"remote-9\"");
        String result = mSession.event("ble_connection_recovery_result");
        assertTrue(result, result.startsWith("{\"isSuccess\":false,\"errorCode\":\"0414\""));
        assertTrue(result, result.contains("\"shouldTryAgain\":true"));

        mSession.send("bluetooth", "recover_connection_with_device",
                "\"recoverDeviceId\":\"W100\",\"recoverRemoteDeviceId\":\"remote-9\"");
        result = mSession.event("ble_connection_recovery_result");
        assertTrue(result, result.startsWith("{\"isSuccess\":true"));
        Wearable wearable = storedWatches().get(0);
        assertEquals("W100", wearable.getDeviceId());
        assertTrue(wearable.isActivated());
        assertEquals("remote-9", wearable.getRemoteUuid());
        assertTrue(SettingsStorage.getBoolean(mSession.app, SettingsStorage.Keys.IS_PAIRED));
        assertNull(SettingsStorage.getObject(Object.class, mSession.app, SettingsStorage.Keys.BT_CONNECTION_RECOVERY));
        StandInWatch.Received activation = mSession.watch.waitFor("DEVICE_ACTIVATION", 10000);
        assertEquals("success", activation.get("result"));
        assertEquals("remote-9", activation.get("remoteDeviceId"));
        assertTrue(mSession.backend.received("devices/activation").isEmpty());

        mSession.send("bluetooth", "forget_watch", "");
        assertEquals("{\"success\":true}", mSession.event("ble_forget_watch_result"));
        assertEquals("New watch paired.", mSession.watch.waitFor("DISENROLLMENT", 10000).get("code"));
        // The phone unpairs once the write is answered, so the watch may still hold the bond when
        // it has the code.
        assertTrue(JsSide.waitUntil(() -> !mSession.watch.isPaired() && !mSession.watch.isConnected()
                && storedWatches().isEmpty(), 10000));
        assertFalse(SettingsStorage.getBoolean(mSession.app, SettingsStorage.Keys.IS_PAIRED));
        assertEquals("", SettingsStorage.getString(mSession.app, SettingsStorage.Keys.PASSKEY));
    }
}
