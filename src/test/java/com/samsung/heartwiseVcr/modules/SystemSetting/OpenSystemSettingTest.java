/*
 * Calls the OpenSystemSetting module through JsSide with a set-up MainActivity. It then checks,
 * through the application shadow, that the next started activity is the general settings screen,
 * launched as a new task.
 */
package com.samsung.heartwiseVcr.modules.SystemSetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.MainActivity;
import com.samsung.heartwiseVcr.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The OpenSystemSetting module opens the device's settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenSystemSettingTest {

    @Test
    public void openSystemSettingStartsTheSettingsScreen() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        JsSide js = new JsSide(app, Robolectric.buildActivity(MainActivity.class).setup().get(), null);
        js.call("OpenSystemSetting", "openSystemSetting");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, intent.getAction());
        // Masking with the flag checks only that NEW_TASK is set, so any other flags the module
        // adds to the intent do not fail the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
