/*
 * Walks one watch through pairing, activation and two reconnections, reading the results from JS
 * events, the messages the watch received, SettingsStorage and WearableResource. The single test
 * keeps a fixed order. Before pairing, no session exists; pair() then drives the flow; and each
 * dropLink makes the app reconnect and open a BT_SESSION with the stored passkey. Finally, a
 * replaced passkey makes the watch refuse the session.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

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

/**
 * C5 pairing with the watch through to its activation, C8 connection and C14 session status, and
 * the Bluetooth session the app opens with the passkey on a later connection.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    private WatchSession mSession;

    @Before
    public void setUp() throws Exception {
        mSession = new WatchSession();
    }

    @After
    public void tearDown() {
        mSession.stop();
    }

    private String setting(String key) {
        return SettingsStorage.getString(mSession.app, key);
    }

    private boolean connectionStatus(boolean bt, boolean gatt) {
        // Each poll takes one queued event without waiting and compares its exact JSON. Events
        // that do not match are consumed, so the expected status must appear among those emitted
        // within 30 s.
        return JsSide.waitUntil(() -> ("{\"btConnectionStatus\":" + bt + ",\"gattConnectionStatus\":" + gatt + "}")
                .equals(mSession.js.waitForEvent("ble_connection_status", 0)), 30000);
    }

    /**
     * One test: the paired watch and the kit's Bluetooth service outlive a test's application.
     */
    @Test
    public void pairingStoresTheWatchAndActivatesItAndLaterConnectionsOpenASessionWithThePasskey() {
        mSession.send("bluetooth", "connection_status", "");
        mSession.send("bluetooth", "ble_session_status", "");
        // No Bluetooth session exists before pairing.
        assertEquals("{\"isCreated\":false}", mSession.event("ble_session_status"));

        mSession.pair();

        // The PAIRING message must carry the session's trial id and the same device id that the
        // phone stored; the passkey stored alongside must be exactly 36 characters.
        StandInWatch.Received pairing = mSession.watch.received("PAIRING").get(0);
        assertEquals(WatchSession.TRIAL_ID, pairing.get("trialId"));
        assertEquals(setting(SettingsStorage.Keys.DEVICE_ID), pairing.get("deviceId"));
        String passkey = setting(SettingsStorage.Keys.PASSKEY);
        assertEquals(36, passkey.length());
        assertTrue(SettingsStorage.getBoolean(mSession.app, SettingsStorage.Keys.IS_PAIRED));
        // Only the first stored row is checked; pairing must have stored W100 with this model, app
        // version and transport id.
        Wearable wearable = WearableResource.getInstance().getAllSource().blockingGet().getData().get(0);
        assertEquals("W100", wearable.getDeviceId());
        assertEquals("SM-R800", wearable.getModel());
        assertEquals("1.4.2", wearable.getAppVersion());
        assertEquals("T-1", wearable.getTransportId());

        // Waiting for device_activation_result first means the activation message has reached the
        // watch before received() is read.
        mSession.event("device_activation_result");
        StandInWatch.Received activation = mSession.watch.received("DEVICE_ACTIVATION").get(0);
        assertEquals("success", activation.get("result"));
        // The remote device id sent to the watch is the one the backend holds for W100.
        assertEquals(mSession.backend.uuidOf("W100"), activation.get("remoteDeviceId"));
        assertEquals("{\"isCreated\":true}", mSession.event("ble_session_status"));
        assertTrue(connectionStatus(true, true));

        // After the link drops, the session is reported gone and both connection flags are false
        // before the app reconnects.
        mSession.watch.dropLink();
        assertEquals("{\"isCreated\":false}", mSession.event("ble_session_status"));
        assertTrue(connectionStatus(false, false));
        StandInWatch.Received session = mSession.watch.waitFor("BT_SESSION", 30000);
        assertNotNull(session);
        // The later session reuses the passkey stored at pairing time.
        assertEquals(passkey, session.get("passkey"));
        assertEquals(true, session.get("accepted"));
        assertEquals("{\"isCreated\":true}", mSession.event("ble_session_status"));
        assertTrue(connectionStatus(true, true));

        // A passkey the watch did not give is refused: the app resets the Bluetooth stack.
        SettingsStorage.saveString(mSession.app, SettingsStorage.Keys.PASSKEY, "wrong");
        // With the stored passkey changed, the watch refuses the session and the adapter goes off.
        mSession.watch.dropLink();
        session = mSession.watch.waitFor("BT_SESSION", 30000);
        assertNotNull(session);
        assertEquals(false, session.get("accepted"));
        assertTrue(JsSide.waitUntil(() -> !BluetoothAdapter.getDefaultAdapter().isEnabled(), 5000));
        assertEquals("{\"isCreated\":false}", mSession.event("ble_session_status"));
        // Exactly one isCreated:false event follows, and no session is reopened within 1 s.
        assertNull(mSession.js.waitForEvent("ble_session_status", 1000));
    }
}
