package com.samsung.heartwiseVcr.modules.rtproxy.messages.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.WatchSession;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.data.resource.WearableResource;
import com.samsung.heartwiseVcr.standin.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A10 tnc_pending / tnc_accepted and A4 disenrollment with the paired watch.
 */
@RunWith(RobolectricTestRunner.class)
public class DisenrollmentTest {

    private WatchSession mSession;

    @Before
    public void setUp() throws Exception {
        mSession = new WatchSession();
    }

    @After
    public void tearDown() {
        mSession.stop();
    }

    private String storedCode() {
        return SettingsStorage.getString(mSession.app, SettingsStorage.Keys.DISENROLLMENT_CODE);
    }

    private Object codeReceived() {
        StandInWatch.Received received = mSession.watch.waitFor("DISENROLLMENT", 30000);
        assertNotNull(received);
        return received.get("code");
    }

    /**
     * One test: the paired watch outlives a test's application. A code stored while the watch is
     * away reaches it on the next session; terms codes keep the pairing, others end it.
     */
    @Test
    public void termsCodesReachTheWatchAndKeepThePairingAndDisenrollmentUnpairs() {
        mSession.pair();
        mSession.watch.dropLink();
        assertTrue(JsSide.waitUntil(() -> !mSession.watch.isConnected(), 5000));
        mSession.send("app", "tnc_pending", "");
        assertEquals("TERMS_AND_CONDITIONS_PENDING", storedCode());
        assertEquals("TERMS_AND_CONDITIONS_PENDING", codeReceived());
        assertTrue(JsSide.waitUntil(() -> storedCode().isEmpty(), 5000));

        mSession.send("app", "tnc_accepted", "");
        assertEquals("TERMS_AND_CONDITIONS_ACCEPTED", codeReceived());
        assertTrue(JsSide.waitUntil(() -> storedCode().isEmpty(), 5000));
        assertTrue(mSession.watch.isPaired() && mSession.watch.isConnected());
        assertTrue(SettingsStorage.getBoolean(mSession.app, SettingsStorage.Keys.IS_PAIRED));

        mSession.send("app", "disenrollment", "\"code\":\"STUDY_ENDED\"");
        assertEquals("{\"success\":true}", mSession.js.waitForEvent("disenrollment_result", 20000));
        assertEquals("STUDY_ENDED", codeReceived());
        // The phone unpairs and deletes the code once the write is answered, after the watch has it.
        assertTrue(JsSide.waitUntil(() -> !mSession.watch.isPaired() && !mSession.watch.isConnected()
                && WearableResource.getInstance().getAllSource().blockingGet().getData().isEmpty()
                && storedCode().isEmpty(), 10000));
        assertFalse(SettingsStorage.getBoolean(mSession.app, SettingsStorage.Keys.IS_PAIRED));
    }
}
