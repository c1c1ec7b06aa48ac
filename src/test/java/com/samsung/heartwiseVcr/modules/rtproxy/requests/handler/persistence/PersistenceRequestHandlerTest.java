/*
 * Drives the persistence request type through JsSide.request and checks two things: the answer
 * JavaScript would get, and what KeyValueResource holds. request builds the whole message JSON by
 * string concatenation, and the payload text goes through JsonUtil.toJson before it is spliced in
 * as the payload value. stored reads the store directly, bypassing the handler, so the tests see
 * the key as it was saved: the key JavaScript gave, with "RN_" in front.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.requests.handler.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.MainActivity;
import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.resource.KeyValueResource;
import com.samsung.heartwiseVcr.utils.JsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * N1-N3: the keyValueStore persistence endpoint, through RTProxy.request.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceRequestHandlerTest {
    private JsSide mJs;

    @Before
    public void setUp() {
        mJs = new JsSide((MainApplication) RuntimeEnvironment.getApplication(),
                Robolectric.buildActivity(MainActivity.class).setup().get(), null);
    }

    private JsSide.Answer request(String endpoint, String action, String payload) {
        // The endpoint and action are spliced in without escaping, so callers pass only plain
        // identifiers.
        return mJs.request("{\"type\":\"persistence\",\"body\":{\"endpoint\":\"" + endpoint + "\",\"action\":\""
                + action + "\",\"payload\":" + JsonUtil.toJson(payload) + "}}");
    }

    private String stored(String key) {
        // blockingGet waits for the store lookup. After a delete the test expects getData to
        // return null, not the lookup to fail.
        return KeyValueResource.getInstance().getByKey(key).blockingGet().getData();
    }

    @Test
    public void writeReadAndDeleteKeepTheValueUnderThePrefixedKey() {
        JsSide.Answer write = request("keyValueStore", "write", "{\"key\":\"color\",\"value\":\"blue\"}");
        // The answer prints as its outcome followed by the JSON body, and the code comes out as
        // 200.0.
        assertEquals("resolve {\"code\":200.0}", write.toString());
        assertEquals("blue", stored("RN_color"));

        // A second write to the same key must replace the first: the read below expects red, not
        // blue.
        request("keyValueStore", "write", "{\"key\":\"color\",\"value\":\"red\"}");
        JsSide.Answer read = request("keyValueStore", "read", "{\"key\":\"color\"}");
        assertEquals("resolve {\"body\":\"red\",\"code\":200.0}", read.toString());

        JsSide.Answer delete = request("keyValueStore", "delete", "{\"key\":\"color\"}");
        assertEquals("resolve {\"code\":200.0}", delete.toString());
        assertNull(stored("RN_color"));
    }

    @Test
    public void badActionOrEndpointIsRejectedWith400() {
        // "update" is not a recognised action, so the request is rejected, and the store must stay
        // empty.
        JsSide.Answer badAction = request("keyValueStore", "update", "{\"key\":\"color\",\"value\":\"blue\"}");
        assertEquals("reject", badAction.outcome);
        assertEquals("400.0", badAction.code);
        assertNull(stored("RN_color"));

        // The action is valid here and only the endpoint is unknown, so the 400 comes from the
        // endpoint check.
        JsSide.Answer badEndpoint = request("nothingStore", "read", "{\"key\":\"color\"}");
        assertEquals("reject", badEndpoint.outcome);
        assertEquals("400.0", badEndpoint.code);
    }
}
