/*
 * Drives the "authentication" message through JsSide and checks what AuthenticationResource holds
 * afterwards. A complete message is stored and then published on the authentication stream. A
 * message with an empty token or no trial id is rejected, which the test sees only through the
 * mobile_analytics_event events JsSide collects, and the store is then expected to report ERROR.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.model.Authentication;
import com.samsung.heartwiseVcr.data.resource.AuthenticationResource;
import com.samsung.heartwiseVcr.data.store.StoreResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationMessageTest {

    private JsSide mJs;

    @Before
    public void setUp() {
        // Each test gets a fresh JsSide on the Robolectric application, with both other
        // constructor arguments null.
        mJs = new JsSide((MainApplication) RuntimeEnvironment.getApplication(), null, null);
    }

    private void send(String fields) {
        // fields must begin with a comma, since they are spliced right after messageName inside
        // the same JSON object; send(",\"trialId\":\"t\"") yields
        // {"messageType":"auth","messageName":"authentication","trialId":"t"}.
        mJs.sendMessage("{\"messageType\":\"auth\",\"messageName\":\"authentication\"" + fields + "}");
    }

    private StoreResponse<Authentication> stored() {
        // Blocks on the source each call, so every read reflects the store's state at that moment.
        return AuthenticationResource.getInstance().getAuthenticationSource().blockingGet();
    }

    private boolean hasAnalyticsEventWith(String text) {
        String event;
        // Drains queued analytics events, waiting up to 200 ms for each; it returns false only
        // once no event arrives within that window, and events that do not match are consumed.
        while ((event = mJs.waitForEvent("mobile_analytics_event", 200)) != null) {
            // Matches on a prefix of the first property's value, so extra text after the expected
            // message does not matter.
            if (JsonParser.parseString(event).getAsJsonObject().getAsJsonArray("properties").get(0)
                    .getAsJsonObject().get("value").getAsString().startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void authenticationIsStoredAndPublished() {
        send(",\"accessToken\":\"token-1\",\"trialId\":\"trial-1\"");
        // Storing is asynchronous, so this polls for up to 5 s for SUCCESS before reading the
        // data.
        assertTrue(JsSide.waitUntil(() -> stored().getResult() == StoreResponse.Result.SUCCESS, 5000));
        Authentication authentication = stored().getData();
        assertEquals("trial-1", authentication.getTrialId());
        assertEquals("token-1", authentication.getAccessToken());
        assertTrue(authentication.isAuthenticated());
        assertTrue(JsSide.waitUntil(() -> "trial-1".equals(
                AuthenticationResource.getInstance().getAuthenticationStream().blockingFirst().getTrialId()), 5000));
    }

    /**
     * An empty token or a missing trial id is logged as an error (which also reaches JavaScript as
     * an analytics event) and nothing is stored.
     */
    @Test
    public void anEmptyFieldIsAnErrorAndStoresNothing() {
        send(",\"accessToken\":\"\",\"trialId\":\"trial-1\"");
        assertTrue(hasAnalyticsEventWith("Empty trialId 'trial-1' accessToken empty: true"));
        send(",\"accessToken\":\"token-1\"");
        assertTrue(hasAnalyticsEventWith("Empty trialId 'null' accessToken empty: false"));
        // Gives any late write 300 ms before checking that the store still reports ERROR.
        JsSide.idleFor(300);
        assertEquals(StoreResponse.Result.ERROR, stored().getResult());
    }
}
