/*
 * Sends app-type messages through JsSide the way JavaScript would: each is a JSON string with
 * messageType app, a messageName and optional extra fields. Each test then checks what the handler
 * leaves behind, such as started activities, SettingsStorage keys, store contents, events emitted
 * back to JavaScript or a process exit. JsSide is built without an activity, so only the
 * application context takes part. Several tests store a watch or an authentication first and wait
 * until the store's stream or source shows it, because the handler reads those stores after the
 * message arrives.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.data.model.Authentication;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.data.resource.AuthenticationResource;
import com.samsung.heartwiseVcr.data.resource.WearableResource;
import com.samsung.heartwiseVcr.data.store.StoreResponse;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.handler.MessageHandler;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.handler.MessageHandlerController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class AppMessagesTest {

    private MainApplication mApp;
    private JsSide mJs;

    @Before
    public void setUp() {
        mApp = (MainApplication) RuntimeEnvironment.getApplication();
        mJs = new JsSide(mApp, null, null);
    }

    /**
     * The payload is spliced in right after messageName, so a non-empty payload must begin with a
     * comma, as every caller's payload does.
     */
    private void send(String messageName, String payload) {
        mJs.sendMessage("{\"messageType\":\"app\",\"messageName\":\"" + messageName + "\"" + payload + "}");
    }

    private Context context() {
        return MainApplication.getAppContext();
    }

    /**
     * Stores an activated watch as pairing does, so no activation with the server follows.
     */
    private Wearable storeWearable() {
        Wearable wearable = new Wearable();
        wearable.setDeviceId("watch-1");
        wearable.setAppVersion("1.0");
        wearable.setActivated(true);
        WearableResource.getInstance().insertOrUpdate(wearable, true);
        // Waits until the stream's first item is this same object, not just an equal one, so the
        // insert has been published before the test goes on.
        assertTrue(JsSide.waitUntil(
                () -> WearableResource.getInstance().getWearableStream().blockingFirst() == wearable, 5000));
        return wearable;
    }

    @Test
    public void openBluetoothSettingsStartsTheSettingsActivity() {
        // Handlers are cached for the process, which under Robolectric outlives each test's
        // application: the app handler is given this test's one, where started activities are kept.
        MessageHandler handler = MessageHandlerController.getInstance().getMessageHandler("app");
        ReflectionHelpers.setField(handler, "mContext", mApp);
        send("open_bluetooth_settings", "");
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, intent.getAction());
    }

    @Test
    public void killAppExitsWithZero() {
        SecurityManager previous = System.getSecurityManager();
        // The installed manager allows every permission check so the test can keep running, and it
        // turns any exit into a SecurityException whose message carries the exit status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        Throwable thrown = null;
        try {
            send("kill_app", "");
        } catch (Throwable t) {
            thrown = t;
        } finally {
            // Restored in finally, so a failing send cannot leave exits blocked for the tests that
            // follow.
            System.setSecurityManager(previous);
        }
        // The exception may arrive wrapped by the message dispatch, so the cause chain is walked
        // until it reaches the SecurityException from checkExit, or null if there is none.
        while (thrown != null && !(thrown instanceof SecurityException)) {
            thrown = thrown.getCause();
        }
        assertNotNull(thrown);
        assertEquals("exit 0", thrown.getMessage());
    }

    @Test
    public void internetAccessStatusStoresTheFlagAndAMissingFlagAsFalse() {
        send("internet_access_status", ",\"isConnected\":true");
        assertTrue(SettingsStorage.getBoolean(context(), SettingsStorage.Keys.INTERNET_ACCESS_STATUS));
        // The empty payload has no isConnected field, yet the flag, which was true just before,
        // reads false afterwards.
        send("internet_access_status", "");
        assertFalse(SettingsStorage.getBoolean(context(), SettingsStorage.Keys.INTERNET_ACCESS_STATUS));
    }

    @Test
    public void wearableInfoStartSendsTheStoredWatchOnceAndEveryChange() {
        Wearable wearable = storeWearable();
        send("wearable_info_start", "");
        // The start is sent twice on purpose: exactly one device-info event must follow, which the
        // 300 ms wait that has to come back empty confirms.
        send("wearable_info_start", "");
        String event = mJs.waitForEvent("wearable_device_info", 5000);
        assertTrue(event, event.contains("\"deviceId\":\"watch-1\"") && event.contains("\"appVersion\":\"1.0\""));
        assertNull(mJs.waitForEvent("wearable_device_info", 300));

        // Updating the stored watch must push exactly one more event, carrying the new app
        // version.
        wearable.setAppVersion("2.0");
        WearableResource.getInstance().insertOrUpdate(wearable, false);
        event = mJs.waitForEvent("wearable_device_info", 5000);
        assertTrue(event, event.contains("\"appVersion\":\"2.0\""));
        assertNull(mJs.waitForEvent("wearable_device_info", 300));
    }

    @Test
    public void appResetClearsRowsKeysAndPairingAndSignsOut() {
        storeWearable();
        Authentication authentication = new Authentication();
        authentication.setTrialId("trial-1");
        authentication.setAccessToken("token-1");
        authentication.setAuthenticated(true);
        AuthenticationResource.getInstance().insertOrUpdate(authentication);
        assertTrue(JsSide.waitUntil(() -> AuthenticationResource.getInstance().getAuthenticationSource()
                .blockingGet().getResult() == StoreResponse.Result.SUCCESS, 5000));
        // Each key gets a non-empty value, so the reset can be seen emptying it back to an empty
        // string.
        String[] keys = {SettingsStorage.Keys.DEVICE_ID, SettingsStorage.Keys.PASSKEY,
                SettingsStorage.Keys.DISENROLLMENT_CODE};
        for (String key : keys) {
            SettingsStorage.saveString(context(), key, "value");
        }
        SettingsStorage.saveBoolean(context(), SettingsStorage.Keys.IS_PAIRED, true);
        SettingsStorage.saveBoolean(context(), SettingsStorage.Keys.INTERNET_ACCESS_STATUS, true);

        send("app_reset", "");

        // After the reset the wearable table is empty, the authentication read fails with ERROR,
        // and the stream publishes a signed-out value with an empty trial ID.
        assertTrue(WearableResource.getInstance().getAllSource().blockingGet().getData().isEmpty());
        assertEquals(StoreResponse.Result.ERROR,
                AuthenticationResource.getInstance().getAuthenticationSource().blockingGet().getResult());
        for (String key : keys) {
            assertEquals(key, "", SettingsStorage.getString(context(), key));
        }
        assertFalse(SettingsStorage.getBoolean(context(), SettingsStorage.Keys.IS_PAIRED));
        assertFalse(SettingsStorage.getBoolean(context(), SettingsStorage.Keys.INTERNET_ACCESS_STATUS));
        Authentication published = AuthenticationResource.getInstance().getAuthenticationStream().blockingFirst();
        assertFalse(published.isAuthenticated());
        assertEquals("", published.getTrialId());
    }

    @Test
    public void decryptDatabaseAnswersFailure() {
        // The result payload is compared as an exact JSON string, so field order and spacing must
        // match.
        send("decrypt_database", "");
        assertEquals("{\"success\":false}", mJs.waitForEvent("decrypt_database_result", 5000));
    }

    /**
     * The first mobile_analytics_event holding the text, or null.
     */
    private String analyticsEventWith(String text) {
        String event;
        // Drains events with a 200 ms wait for each, skipping unrelated analytics events, and
        // stops at the first quiet gap.
        while ((event = mJs.waitForEvent("mobile_analytics_event", 200)) != null) {
            if (event.contains(text)) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void rnLogSendsAnalyticsForErrorAndWarningOnly() {
        send("rn_log", ",\"message\":\"info line\",\"type\":\"info\"");
        // An info line must produce no matching event; because the helper drains until the queue
        // goes quiet, this also clears any earlier events before the error case.
        assertNull(analyticsEventWith("info line"));

        send("rn_log", ",\"message\":\"error line\",\"type\":\"error\"");
        // Error and warning messages come back prefixed with [RN] and tagged with their own logger
        // names.
        String event = analyticsEventWith("[RN] error line");
        assertNotNull(event);
        assertTrue(event, event.contains("ANALYTICS_LOGGER_ERROR") && event.contains("LoggerError"));

        send("rn_log", ",\"message\":\"warning line\",\"type\":\"warning\"");
        event = analyticsEventWith("[RN] warning line");
        assertNotNull(event);
        assertTrue(event, event.contains("ANALYTICS_LOGGER_WARNING") && event.contains("LoggerWarning"));
    }

    /**
     * There is no event at the start (time data is published, not replayed); every time change
     * gives one event, however often the start was sent.
     */
    @Test
    public void timeDataEventIsSentOnceOnEveryTimeChange() {
        send("start_timedata_event", "");
        send("start_timedata_event", "");
        assertNull(mJs.waitForEvent("timedata_event", 300));
        for (int i = 0; i < 2; i++) {
            mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
            String event = mJs.waitForEvent("timedata_event", 5000);
            assertTrue(event, event.startsWith("{\"timeData\":{") && event.contains("\"timestampInSecond\""));
            assertNull(mJs.waitForEvent("timedata_event", 300));
        }
    }

    @Test
    public void tncPendingAndAcceptedStoreTheirCodes() {
        // Both messages write the same DISENROLLMENT_CODE key, so the accepted code overwrites the
        // pending one.
        send("tnc_pending", "");
        assertEquals("TERMS_AND_CONDITIONS_PENDING",
                SettingsStorage.getString(context(), SettingsStorage.Keys.DISENROLLMENT_CODE));
        send("tnc_accepted", "");
        assertEquals("TERMS_AND_CONDITIONS_ACCEPTED",
                SettingsStorage.getString(context(), SettingsStorage.Keys.DISENROLLMENT_CODE));
    }
}
