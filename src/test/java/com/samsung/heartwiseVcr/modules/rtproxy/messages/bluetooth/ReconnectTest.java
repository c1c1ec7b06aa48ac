/*
 * Covers pairing through retry_ble_pair, then link requests on the paired watch, in one ordered
 * test. A pair_with_device sent before any scan fails, and a retry_ble_pair after the scan then
 * succeeds without resending the id. manual_reconnect and force_reset must each drop the link and
 * lead to a new accepted BT_SESSION, while adapter state broadcasts are collected in
 * mAdapterStates. cancel_pairing comes last and clears the pairing settings of both the app and
 * the kit, and the watch must then stay disconnected.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.WatchSession;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.standin.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * C6 retry_ble_pair after pairing with an id not scanned (C5's error), then on the paired watch
 * C12 manual_reconnect, C13 force_reset and C7 cancel_pairing.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

    private WatchSession mSession;
    /**
     * Filled by the receiver registered partway through the test. JUnit 4 creates a new instance
     * for each test, so the list starts empty.
     */
    private final List<Integer> mAdapterStates = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mSession = new WatchSession();
    }

    @After
    public void tearDown() {
        mSession.stop();
    }

    /**
     * The link goes down and the app opens a new session with its passkey.
     */
    private void assertReconnectsWithASession(String reconnect) {
        // The link must go down first; the app then has up to 40 s to open a new session. The
        // reconnect name serves as the failure message.
        assertTrue(JsSide.waitUntil(() -> !mSession.watch.isConnected(), 10000));
        StandInWatch.Received session = mSession.watch.waitFor("BT_SESSION", 40000);
        assertNotNull(reconnect, session);
        assertEquals(true, session.get("accepted"));
    }

    /**
     * One test: the paired watch and the kit's Bluetooth service outlive a test's application.
     */
    @Test
    public void retryPairsAfterTheScanAndTheLinkIsResetOrDroppedOnRequest() {
        mSession.send("bluetooth", "pair_with_device", "\"deviceId\":\"W100\"");
        String result = mSession.event("ble_pair_result");
        // Before any scan in this session, pairing fails with error code 0550.
        assertTrue(result, result.startsWith("{\"isSuccess\":false,\"errorCode\":\"0550\""));

        mSession.send("bluetooth", "start_scan", "");
        assertTrue(mSession.event("ble_scan_result").contains("\"id\":\"W100\""));
        // retry_ble_pair carries no deviceId, so it can only reuse the W100 from the failed
        // request, which the scan has now found.
        mSession.send("bluetooth", "retry_ble_pair", "");
        result = mSession.event("ble_pair_result");
        assertTrue(result, result.startsWith("{\"isSuccess\":true"));
        mSession.event("device_activation_result");
        // Once pairing has succeeded, another retry yields no result within 1 s and sends no
        // second PAIRING message.
        mSession.send("bluetooth", "retry_ble_pair", "");
        assertNull(mSession.js.waitForEvent("ble_pair_result", 1000));
        assertEquals(1, mSession.watch.received("PAIRING").size());

        mSession.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mAdapterStates.add(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // manual_reconnect cycles the adapter once, giving OFF then ON.
        mSession.send("bluetooth", "manual_reconnect", "");
        assertReconnectsWithASession("manual_reconnect");
        assertEquals(Arrays.asList(BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON), mAdapterStates);

        mSession.send("bluetooth", "force_reset", "");
        assertReconnectsWithASession("force_reset");
        // force_reset reconnects without any adapter broadcast, so the count stays at 2.
        assertEquals(2, mAdapterStates.size());

        mSession.send("bluetooth", "cancel_pairing", "");
        assertTrue(JsSide.waitUntil(() -> !mSession.watch.isConnected(), 10000));
        assertFalse(SettingsStorage.getBoolean(mSession.app, SettingsStorage.Keys.IS_PAIRED));
        // The kit library has its own SettingsStorage, fully qualified here to avoid the name
        // clash; its stored device address must be empty.
        assertEquals("", com.samsung.shealthkit.data.SettingsStorage.getString(mSession.app,
                com.samsung.shealthkit.data.SettingsStorage.Keys.PAIRED_DEVICE_ADDRESS));
        // After 5 s of idling, nothing has brought the link back.
        JsSide.idleFor(5000);
        assertFalse(mSession.watch.isConnected());
    }
}
