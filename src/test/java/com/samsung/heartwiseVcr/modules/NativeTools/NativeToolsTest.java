/*
 * Drives the NativeTools module through JsSide calls, the way JavaScript would, against the
 * Robolectric application and a MainActivity set up fresh before each test. Each test first sets
 * device state (the Android ID setting, or a granted or denied phone-state permission), then calls
 * a module method by name and checks the promise answer, the plain return value or the permission
 * request the activity recorded.
 */
package com.samsung.heartwiseVcr.modules.NativeTools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.MainActivity;
import com.samsung.heartwiseVcr.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * O1: the NativeTools module as JavaScript calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeToolsTest {
    private MainApplication mApp;
    private MainActivity mActivity;
    private JsSide mJs;

    /**
     * Runs before every test, so each test gets a new activity, and the last requested permission
     * from one test cannot show up in the next.
     */
    @Before
    public void setUp() {
        mApp = (MainApplication) RuntimeEnvironment.getApplication();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mJs = new JsSide(mApp, mActivity, null);
    }

    @Test
    public void deviceIdentifierIsTheAndroidId() {
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // The answer's string form joins outcome and value, so a resolved promise carrying the ID
        // reads as resolve followed by the ID.
        JsSide.Answer answer = (JsSide.Answer) mJs.call("NativeTools", "getDeviceIdentifier");
        assertEquals("resolve a1b2c3d4", answer.toString());
    }

    @Test
    public void persistedLanguageSettingIsReadBack() {
        // The read is compared as a plain return value, not as a JsSide.Answer, so
        // getPersistedLanguageSetting returns the string directly rather than through a promise.
        mJs.call("NativeTools", "persistLanguageSetting", "de");
        assertEquals("de", mJs.call("NativeTools", "getPersistedLanguageSetting"));
    }

    @Test
    public void phoneStatePermissionIsRequestedOnlyWhenNotGranted() {
        // While the permission is granted, no request reaches the activity, so its last requested
        // permission stays null.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        mJs.call("NativeTools", "requestDeviceIdentifierPermission");
        assertNull(shadowOf(mActivity).getLastRequestedPermission());

        // After the same permission is denied, the identical call asks for exactly that one
        // permission, with request code 1.
        shadowOf(mApp).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        mJs.call("NativeTools", "requestDeviceIdentifierPermission");
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        assertEquals(1, request.requestCode);
    }
}
