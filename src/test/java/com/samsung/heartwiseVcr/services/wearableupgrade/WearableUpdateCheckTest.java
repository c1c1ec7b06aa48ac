/*
 * Sends wearable_update_check through an UpgradeSession and reads back both the reported event and
 * the query the store received. It runs the check before pairing, with firmware no newer than the
 * watch, with a newer one, under the QA download source, with the dummy watch, and with firmware
 * the phone app is too old for. Settings changed by one step stay in effect for the following
 * checks until they are switched back, so the order of the steps matters.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * wearable_update_check asks the store with the paired watch's version and reports the answer;
 * set_send_dummy_wearable_setting and upgrade_download_source_setting change what it asks.
 */
@RunWith(RobolectricTestRunner.class)
public class WearableUpdateCheckTest {

    @Test
    public void checkReportsTheStoresAnswerForThePairedWatch() throws Exception {
        UpgradeSession session = new UpgradeSession();
        try {
            session.upgradeMessage("wearable_update_check", "");
            // Before pairing there is no watch to check for, so the check fails without a store
            // request.
            assertEquals("WEARABLE_UPGRADE_RESPONSE FAILED NO_WEARABLE_ATTACHED", session.next());

            // pair is used rather than pairAndSettle, because a check does not race the
            // post-pairing sync.
            session.pair();
            session.addFirmware("1.4.2", 100);
            // The offered 1.4.2 is not newer than the paired watch, so the check reports up to
            // date and an ABORTED event follows.
            assertEquals("CHECK_UPDATE_RESPONSE SUCCEEDED UP_TO_DATE", check(session));
            assertEquals("WEARABLE_UPGRADE_RESPONSE ABORTED", session.next());
            Map<String, String> query = session.store.lastCheckQuery();
            assertEquals("app.id", query.get("appId"));
            assertEquals("100400002", query.get("versionCode"));
            assertEquals("SM-R800", query.get("deviceId"));
            assertEquals("4.0", query.get("gOSVersion"));
            // pd is 0 for the default download source.
            assertEquals("0", query.get("pd"));

            // A manual check only reports the update.
            session.addFirmware("1.5.0", 100);
            assertEquals("CHECK_UPDATE_RESPONSE SUCCEEDED 1.5.0.tpk", check(session));
            // The check reported 1.5.0 but asked the store for no download.
            assertEquals(0, session.storeRequests("stubDownload"));

            session.upgradeMessage("upgrade_download_source_setting", "\"upgradeDownloadSource\":\"QA\"");
            assertEquals("CHECK_UPDATE_RESPONSE SUCCEEDED 1.5.0.tpk", check(session));
            // The QA source changes only pd, to 1; the answer is the same.
            assertEquals("1", session.store.lastCheckQuery().get("pd"));

            // The dummy watch: its app and version with the paired watch's model and OS.
            session.upgradeMessage("set_send_dummy_wearable_setting", "\"shouldSendDummyWearable\":true");
            // The dummy's version gets up to date even though 1.5.0 is offered.
            assertEquals("CHECK_UPDATE_RESPONSE SUCCEEDED UP_TO_DATE", check(session));
            assertEquals("WEARABLE_UPGRADE_RESPONSE ABORTED", session.next());
            query = session.store.lastCheckQuery();
            assertEquals("com.samsung.heartwise", query.get("appId"));
            assertEquals("200490009", query.get("versionCode"));
            assertEquals("XAR", query.get("csc"));
            assertEquals("SM-R800", query.get("deviceId"));
            assertEquals("4.0", query.get("gOSVersion"));

            session.upgradeMessage("set_send_dummy_wearable_setting", "\"shouldSendDummyWearable\":false");
            session.upgradeMessage("upgrade_download_source_setting", "\"upgradeDownloadSource\":\"PROD\"");
            session.addFirmware("3.0.0", 100);
            // Both settings are switched back, and 3.0.0 makes the check fail with
            // PHONE_APP_NOT_UP_TO_DATE.
            assertEquals("CHECK_UPDATE_RESPONSE FAILED PHONE_APP_NOT_UP_TO_DATE", check(session));
            assertEquals("WEARABLE_UPGRADE_RESPONSE ABORTED", session.next());
            query = session.store.lastCheckQuery();
            assertEquals("100400002", query.get("versionCode"));
            // versionCode and pd are back to the paired watch's values, showing both settings
            // reverted.
            assertEquals("0", query.get("pd"));
        } finally {
            session.stop();
        }
    }

    /**
     * Each call consumes exactly one event, so callers must read any ABORTED event that follows.
     */
    private static String check(UpgradeSession session) {
        session.upgradeMessage("wearable_update_check", "");
        return session.next();
    }
}
