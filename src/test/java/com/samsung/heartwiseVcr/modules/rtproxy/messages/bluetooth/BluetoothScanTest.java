/*
 * Exercises the scan, Bluetooth status, turn-on and failing pair_with_device messages through one
 * WatchSession, inspecting the Robolectric shadow of the default BluetoothAdapter directly. The
 * steps form one ordered test: the scan must run first so that W100 is known to the later pair
 * requests. A receiver registered partway through records every adapter state broadcast, so each
 * turn_on_bluetooth cycle can be counted. BlePairResult.PAIRING_FLOW_TIMEOUT_SECONDS is static and
 * shared with the app, so it is shortened only inside a try whose finally restores 150.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.WatchSession;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.data.resource.WearableResource;
import com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth.BlePairResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * C3 start_scan and C4 stop_scan, C1 get_bluetooth_status and C2 turn_on_bluetooth, and the
 * pairing flow's timeout. Nothing here pairs.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScanTest {

    private WatchSession mSession;
    private BluetoothAdapter mAdapter;

    @Before
    public void setUp() throws Exception {
        mSession = new WatchSession();
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @After
    public void tearDown() {
        mSession.stop();
    }

    /**
     * One test: the kit's Bluetooth service, which the scan starts, outlives a test's application.
     * The adapter's state reaches JS from that service; the refreshes turn_on_bluetooth makes are
     * automatic changes and send no status.
     */
    @Test
    public void scanListsTheWatchStatusFollowsTheUserNotTurnOnAndPairingWithAGoneWatchTimesOut() {
        // An activated watch row and the IS_PAIRED flag are seeded first, so that the test can
        // show that starting a scan clears both.
        Wearable wearable = new Wearable();
        wearable.setDeviceId("OLD-1");
        wearable.setActivated(true);
        WearableResource.getInstance().insertOrUpdate(wearable, false);
        SettingsStorage.saveBoolean(mSession.app, SettingsStorage.Keys.IS_PAIRED, true);
        // insertOrUpdate is asynchronous; waiting for the row keeps the scan from starting before
        // the seed is stored.
        assertTrue(JsSide.waitUntil(() -> !WearableResource.getInstance().getAllSource().blockingGet().getData().isEmpty(), 5000));

        mSession.send("bluetooth", "get_bluetooth_status", "");
        mSession.send("bluetooth", "start_scan", "");
        // The scan reports the watch as a one-element list, and by then the seeded row and the
        // IS_PAIRED flag must already be gone.
        assertEquals("[{\"name\":\"Watch W100\",\"id\":\"W100\"}]", mSession.event("ble_scan_result"));
        assertTrue(WearableResource.getInstance().getAllSource().blockingGet().getData().isEmpty());
        assertFalse(SettingsStorage.getBoolean(mSession.app, SettingsStorage.Keys.IS_PAIRED));
        assertEquals("{\"isBluetoothOn\":true}", mSession.event("bluetooth_status_result"));

        mSession.send("bluetooth", "stop_scan", "");
        // Stopping is confirmed by the shadow's LE scan callbacks emptying. Events are then
        // cleared, so a result queued before the stop is not counted, and 1.5 s of silence shows
        // that no new results arrive.
        assertTrue(JsSide.waitUntil(() -> shadowOf(mAdapter).getLeScanCallbacks().isEmpty(), 5000));
        mSession.js.clearEvents();
        assertNull(mSession.js.waitForEvent("ble_scan_result", 1500));

        List<Integer> states = new ArrayList<>();
        mSession.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the default used when a broadcast carries no state, so such a broadcast
                // would show up as -1 in the list.
                states.add(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        mSession.send("bluetooth", "turn_on_bluetooth", "");
        // The adapter is already on, so turn_on_bluetooth is expected to cycle it, giving exactly
        // two broadcasts: OFF, then ON.
        assertTrue(JsSide.waitUntil(() -> states.size() == 2, 10000));
        assertEquals(Arrays.asList(BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON), states);
        assertTrue(mAdapter.isEnabled());

        // A disable made outside the app does produce a status event; this is the user-driven
        // change that the status follows.
        mAdapter.disable();
        assertEquals("{\"isBluetoothOn\":false}", mSession.event("bluetooth_status_result"));
        mSession.send("bluetooth", "turn_on_bluetooth", "");
        assertTrue(JsSide.waitUntil(mAdapter::isEnabled, 10000));
        // The adapter was off, so the second turn-on adds only ON after the OFF from the disable.
        // Idling 1 s gives any status event time to arrive, and the zero wait then checks that
        // none is queued.
        JsSide.idleFor(1000);
        assertEquals(Arrays.asList(BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON,
                BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON), states);
        assertNull(mSession.js.waitForEvent("bluetooth_status_result", 0));

        // The phone cannot start bonding with the watch: pairing ends at once with the bonding
        // error, not at the flow's timeout.
        shadowOf(mAdapter.getRemoteDevice(mSession.watch.getInfo().getAddress())).setCreatedBond(false);
        mSession.send("bluetooth", "pair_with_device", "\"deviceId\":\"W100\"");
        String bondResult = mSession.event("ble_pair_result");
        assertTrue(bondResult, bondResult.startsWith("{\"isSuccess\":false,\"errorCode\":\"0705\""));

        // The watch is gone: pairing with it from the last scan ends at the flow's timeout.
        mSession.watch.stop();
        // Shortened to 1 s so that the timeout path finishes within the test.
        BlePairResult.PAIRING_FLOW_TIMEOUT_SECONDS = 1;
        try {
            mSession.send("bluetooth", "pair_with_device", "\"deviceId\":\"W100\"");
            String result = mSession.event("ble_pair_result");
            // The timeout result carries error code 5055 and also asks JS to try again.
            assertTrue(result, result.startsWith("{\"isSuccess\":false,\"errorCode\":\"5055\""));
            assertTrue(result, result.contains("\"shouldTryAgain\":true"));

            // Pairing again while a flow runs cancels that flow's timer: no timeout ends the new one.
            mSession.send("bluetooth", "pair_with_device", "\"deviceId\":\"W100\"");
            BlePairResult.PAIRING_FLOW_TIMEOUT_SECONDS = 150;
            mSession.send("bluetooth", "pair_with_device", "\"deviceId\":\"W100\"");
            assertNull(mSession.js.waitForEvent("ble_pair_result", 3000));
            // Ends the still-running flow before teardown.
            mSession.send("bluetooth", "cancel_pairing", "");
        } finally {
            BlePairResult.PAIRING_FLOW_TIMEOUT_SECONDS = 150;
        }
    }
}
