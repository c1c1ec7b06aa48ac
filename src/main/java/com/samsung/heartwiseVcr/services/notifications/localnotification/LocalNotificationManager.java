/*
 * Schedules and cancels local notification alarms through AlarmManager. Scheduling packs the
 * request code, message, delay and repeat flag into an Intent for LocalNotificationAlarmReceiver.
 * That receiver posts the notification and can call back here to reschedule. The request code is
 * what ties a scheduled alarm to a later cancel.
 */
package com.samsung.heartwiseVcr.services.notifications.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.samsung.heartwiseVcr.MainApplication;

import java.util.Calendar;

import static com.samsung.heartwiseVcr.services.notifications.localnotification.Constants.*;

public class LocalNotificationManager {

    private AlarmManager mAlarmManager;

    // Singleton Object
    private static LocalNotificationManager localNotificationManagerInstance;

    /**
     * Creates the single instance on the first call. The constructor reads MainApplication's
     * context, so that context must already be available by then.
     */
    public static LocalNotificationManager getInstance() {
        if(localNotificationManagerInstance == null)
            localNotificationManagerInstance = new LocalNotificationManager();
        return localNotificationManagerInstance;
    }

    private LocalNotificationManager() {
        mAlarmManager = (AlarmManager)
                MainApplication
                        .getAppContext()
                        .getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Each call sets one exact alarm that fires after the given number of seconds. Calling again
     * with the same request code replaces the pending alarm for that code.
     */
    public void sendScheduleLocalNotificationRequest(
            int requestCode,
            String notificationMessage,
            int notificationTriggeringDelayInSecond,
            boolean shouldRepeat) {

        Intent intent = new Intent(
                MainApplication.getAppContext(),
                LocalNotificationAlarmReceiver.class);
        // The receiver reads these extras to build the notification and, if the repeat flag is
        // true, to schedule the next alarm.
        intent.putExtra(LOCAL_NOTIFICATION_REQUEST_CODE_KEY, requestCode);
        intent.putExtra(LOCAL_NOTIFICATION_MESSAGE_KEY, notificationMessage);
        intent.putExtra(LOCAL_NOTIFICATION_DELAY_IN_SECOND_KEY, notificationTriggeringDelayInSecond);
        intent.putExtra(LOCAL_NOTIFICATION_SHOULD_REPEAT_KEY, shouldRepeat);

        // PendingIntents are matched by request code and target, not by extras.
        // FLAG_UPDATE_CURRENT therefore overwrites the extras of an earlier one with the same
        // code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                MainApplication.getAppContext(),
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // The trigger time is wall-clock now plus the delay. For example, a delay of 86400 gives a
        // time 24 hours ahead in milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, notificationTriggeringDelayInSecond);

        // RTC_WAKEUP wakes the device at that wall-clock time, and setExactAndAllowWhileIdle lets
        // the alarm fire even while the device is idle.
        mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public void deleteScheduleLocalNotificationRequest(int requestCode) {
        // The Intent carries no extras, but it still matches the scheduled one because matching
        // ignores extras. Only the request code has to agree.
        Intent intent = new Intent(MainApplication.getAppContext(), LocalNotificationAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                MainApplication.getAppContext(),
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        mAlarmManager.cancel(pendingIntent);
    }
}
