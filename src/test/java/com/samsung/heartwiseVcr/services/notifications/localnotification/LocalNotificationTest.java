/*
 * Sends local_notification messages through JsSide and inspects the shadow AlarmManager to see
 * which alarms they set or cancel. Then it fires those alarms by hand to check what the receiver
 * posts. setUp clears the LocalNotificationManager singleton by reflection before each test builds
 * its application, so the manager is recreated against the current application's services. alarm
 * finds an alarm by the receiver class in its broadcast intent and by its request code, which is
 * the notification id passed to schedule. Each test schedules two ids, so it can show that an
 * operation on one id leaves the other alone.
 */
package com.samsung.heartwiseVcr.services.notifications.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.MainActivity;
import com.samsung.heartwiseVcr.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;

/**
 * F1, F2 and G1: local_notification messages set and cancel alarms for LocalNotificationAlarmReceiver,
 * which posts the notification when the alarm fires.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private MainApplication mApp;
    private JsSide mJs;
    private ShadowAlarmManager mAlarms;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps static fields from test to test but builds a new application for each:
        // drop the manager that holds an earlier application's AlarmManager, as a new process would.
        Field instance = LocalNotificationManager.class.getDeclaredField("localNotificationManagerInstance");
        // setAccessible lets the test write the private field, and passing null as the target is
        // how reflection sets a static field.
        instance.setAccessible(true);
        instance.set(null, null);
        mApp = (MainApplication) RuntimeEnvironment.getApplication();
        mJs = new JsSide(mApp, Robolectric.buildActivity(MainActivity.class).setup().get(), null);
        // The shadow lists the scheduled alarms and can fire them, so no real time has to pass.
        mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    private void schedule(int id, int afterSeconds, boolean repeat) {
        // triggerAfterSecond is a delay in seconds, and willNotificationRepeat decides whether the
        // alarm survives being fired.
        mJs.sendMessage("{\"messageType\":\"local_notification\",\"messageName\":\"schedule_local_notification\","
                + "\"notificationId\":" + id + ",\"notificationMessage\":\"Wear your watch\","
                + "\"triggerAfterSecond\":" + afterSeconds + ",\"willNotificationRepeat\":" + repeat + "}");
    }

    /** The alarm set for the receiver with this request code, or null. */
    private ScheduledAlarm alarm(int id) {
        for (ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
            // Alarms without an operation, or whose intent names no component, cannot belong to
            // the receiver and are skipped.
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null
                    && LocalNotificationAlarmReceiver.class.getName().equals(intent.getComponent().getClassName())
                    && shadowOf(alarm.operation).getRequestCode() == id) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void scheduleSetsTheAlarmAndDeleteCancelsOnlyThatId() {
        // Taken before scheduling to bound the trigger time: 3600 s becomes 3,600,000 ms, so
        // triggerAtTime must lie between before + 3,600,000 and now + 3,600,000.
        long before = System.currentTimeMillis();
        schedule(7, 3600, false);
        // Id 8 is scheduled only so the delete below can be shown to leave it in place.
        schedule(8, 60, false);

        ScheduledAlarm alarm = alarm(7);
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 3600_000L
                && alarm.triggerAtTime <= System.currentTimeMillis() + 3600_000L);
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Wear your watch", intent.getStringExtra(Constants.LOCAL_NOTIFICATION_MESSAGE_KEY));
        // The intent carries the message and the delay, in seconds, as extras.
        assertEquals(3600, intent.getIntExtra(Constants.LOCAL_NOTIFICATION_DELAY_IN_SECOND_KEY, 0));

        mJs.sendMessage("{\"messageType\":\"local_notification\","
                + "\"messageName\":\"delete_scheduled_local_notification\",\"notificationId\":7}");
        assertNull(alarm(7));
        assertNotNull(alarm(8));
    }

    @Test
    public void firedAlarmPostsTheNotificationOpeningMainActivityAndRepeatsOnlyIfAsked() {
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        schedule(7, 60, true);
        schedule(8, 60, false);

        // Firing delivers the broadcast, and JsSide.idle lets the receiver's queued work run
        // before the notification is looked up.
        mAlarms.fireAlarm(alarm(7));
        JsSide.idle();
        // The notification is posted under the fixed LOCAL_NOTIFICATION_REQUEST_CODE, not under
        // the notification id 7.
        Notification notification = shadowOf(notifications).getNotification(Constants.LOCAL_NOTIFICATION_REQUEST_CODE);
        assertNotNull(notification);
        assertEquals("Wear your watch", shadowOf(notification).getContentText());
        assertEquals(Constants.LOCAL_NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertTrue(shadowOf(notification.contentIntent).isActivity());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Id 7 was scheduled to repeat, so its alarm is still set after it fires.
        assertNotNull(alarm(7));

        mAlarms.fireAlarm(alarm(8));
        JsSide.idle();
        // Id 8 does not repeat, so firing it leaves no alarm behind.
        assertNull(alarm(8));
    }
}
