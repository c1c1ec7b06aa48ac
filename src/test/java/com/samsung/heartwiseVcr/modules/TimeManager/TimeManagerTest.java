/*
 * Checks that the TimeAndroid module reports the device's current time and zone, both as constants
 * read straight from the module and as promises resolved through JsSide. The default zone is
 * switched to fixed zones so the answers can be compared exactly, and the previous zone is
 * restored in a finally block so later tests are not affected.
 */
package com.samsung.heartwiseVcr.modules.TimeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.MainActivity;
import com.samsung.heartwiseVcr.MainApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TimeZone;

/**
 * O2: TimeAndroid's constants and methods give the device's current time and zone.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeManagerTest {

    @Test
    public void constantsAndMethodsGiveTheCurrentTimeAndZone() throws Exception {
        JsSide js = new JsSide((MainApplication) RuntimeEnvironment.getApplication(),
                Robolectric.buildActivity(MainActivity.class).setup().get(), null);
        TimeZone previous = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            // Reading the clock before and after the calls brackets every timestamp the module
            // returns; the asserts parse those timestamps as millisecond strings.
            long before = System.currentTimeMillis();
            Map<String, Object> constants = ((ReactContextBaseJavaModule) js.module("TimeAndroid")).getConstants();
            JsSide.Answer timestamp = (JsSide.Answer) js.call("TimeAndroid", "getTimestamp");
            long after = System.currentTimeMillis();
            assertEquals("Europe/Berlin", constants.get("timezone"));
            assertWithin(before, after, Long.parseLong((String) constants.get("timestamp")));
            assertEquals("resolve", timestamp.outcome);
            assertWithin(before, after, Long.parseLong(new JSONObject(timestamp.value.toString()).getString("timestamp")));

            // The zone changes only after the constants were read, so getTimezone has to read the
            // default at call time; a value cached earlier would still say Europe/Berlin.
            TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
            JsSide.Answer timezone = (JsSide.Answer) js.call("TimeAndroid", "getTimezone");
            assertEquals("resolve", timezone.outcome);
            assertEquals("America/Chicago", new JSONObject(timezone.value.toString()).getString("timezone"));
        } finally {
            TimeZone.setDefault(previous);
        }
    }

    /**
     * Both bounds are inclusive, so a timestamp taken in the same millisecond as the before or
     * after reading still passes.
     */
    private static void assertWithin(long from, long to, long value) {
        assertTrue(value + " not in [" + from + ", " + to + "]", value >= from && value <= to);
    }
}
