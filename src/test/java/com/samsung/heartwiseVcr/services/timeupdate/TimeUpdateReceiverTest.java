/*
 * Changes the JVM default time zone and the Robolectric locale, then sends each of the time,
 * time-zone and locale broadcasts through the application. For each one it waits for a
 * timedata_event and checks that its timeData reports the new zone and locale.
 * start_timedata_event is sent first, before anything changes.
 */
package com.samsung.heartwiseVcr.services.timeupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.MainActivity;
import com.samsung.heartwiseVcr.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/**
 * G2: the time, zone and locale broadcasts reach the receiver the manifest declares, which
 * publishes new time data; after start_timedata_event JavaScript gets it as timedata_event.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeUpdateReceiverTest {

    @Test
    public void timeZoneAndLocaleBroadcastsSendNewTimeDataToJs() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        JsSide js = new JsSide(app, Robolectric.buildActivity(MainActivity.class).setup().get(), null);
        // The default time zone is JVM-wide, so the previous one is saved and restored in the
        // finally block to keep it from leaking into later tests.
        TimeZone previous = TimeZone.getDefault();
        try {
            js.sendMessage("{\"messageType\":\"app\",\"messageName\":\"start_timedata_event\"}");
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            // The qualifier changes the locale, which timeData reports as de_DE.
            RuntimeEnvironment.setQualifiers("de-rDE");
            for (String action : new String[]{Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED,
                    Intent.ACTION_LOCALE_CHANGED}) {
                app.sendBroadcast(new Intent(action));
                // Each broadcast gets its own wait of up to 5000 ms, and the assert message names
                // the action whose event did not arrive.
                String event = js.waitForEvent("timedata_event", 5000);
                assertNotNull(action, event);
                JsonObject timeData = JsonParser.parseString(event).getAsJsonObject().getAsJsonObject("timeData");
                assertEquals("Asia/Tokyo", timeData.get("timeZone").getAsString());
                assertEquals("de_DE", timeData.get("locale").getAsString());
            }
        } finally {
            TimeZone.setDefault(previous);
        }
    }
}
