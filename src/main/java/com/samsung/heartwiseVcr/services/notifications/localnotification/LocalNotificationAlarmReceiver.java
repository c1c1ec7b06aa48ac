/*
 * Handles the alarm broadcast scheduled by LocalNotificationManager. It builds a notification from
 * the message extra that opens MainActivity when tapped, and posts it, creating the
 * high-importance channel on Android O and later. It then records an analytics event and, when the
 * repeat extra is true, schedules the same alarm again. The Intent extras written by the scheduler
 * are the only state carried from one firing to the next.
 */
package com.samsung.heartwiseVcr.services.notifications.localnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.samsung.heartwiseVcr.MainActivity;
import com.samsung.heartwiseVcr.R;
import com.samsung.heartwiseVcr.utils.MobileAnalyticsUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import static com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName.ANALYTICS_24_HOUR_WEARABLE_DISCONNECTED_NOTIFICATION_RECEIVED;
import static com.samsung.heartwiseVcr.services.notifications.localnotification.Constants.*;

public class LocalNotificationAlarmReceiver extends BroadcastReceiver {

    private Notification mNotification;
    private NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {    
        // A fixed request code with FLAG_UPDATE_CURRENT means every firing reuses one
        // PendingIntent for opening MainActivity instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                APP_OPEN_ON_PRESS_NOTIFICATION_REQUEST_CODE,
                new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // The builder starts without a channel, and the channel is added below only on API levels
        // that have channels.
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        mNotification = notificationBuilder
                .setContentIntent(pendingIntent)
                .setStyle(new Notification.BigTextStyle().bigText(intent.getStringExtra(LOCAL_NOTIFICATION_MESSAGE_KEY)))
                .setContentText(intent.getStringExtra(LOCAL_NOTIFICATION_MESSAGE_KEY))
                .setSmallIcon(R.drawable.heartwise_notification_icon)
                .setColor(ContextCompat.getColor(context, R.color.blue))
                .setAutoCancel(true)
                .setShowWhen(true)
                .build();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notificationBuilder.setChannelId(LOCAL_NOTIFICATION_CHANNEL_ID);
            // Rebuild so the posted notification carries the channel
            mNotification = notificationBuilder.build();
        }

        // createNotificationChannel is called on every firing. It keeps an existing channel with
        // the same id instead of duplicating it, so the call must stay before notify on O and
        // later.
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(LOCAL_NOTIFICATION_CHANNEL_ID,
                    LOCAL_NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
        }

        // The notification id is always 0, so each firing replaces the notification left by the
        // previous one rather than stacking a new entry.
        mNotificationManager.notify(LOCAL_NOTIFICATION_REQUEST_CODE, mNotification);

        // The analytics event is sent on every firing, whatever message the Intent carried.
        MobileAnalyticsUtil.sendEvent(ANALYTICS_24_HOUR_WEARABLE_DISCONNECTED_NOTIFICATION_RECEIVED);
        handleNotificationRepeat(intent);
    }

    /**
     * Schedules the next alarm with the request code, message and delay that came in. If those
     * extras are missing, it falls back to code 31416 and 86400 seconds. For example, a delay
     * extra of 86400 makes the alarm fire again a day later, and this continues each time until
     * deleteScheduleLocalNotificationRequest is called with the same request code.
     */
    private void handleNotificationRepeat(Intent intent) {
        if(intent.getBooleanExtra(LOCAL_NOTIFICATION_SHOULD_REPEAT_KEY, false)) {
            Logger.check();
            LocalNotificationManager.getInstance().sendScheduleLocalNotificationRequest(
                    intent.getIntExtra(LOCAL_NOTIFICATION_REQUEST_CODE_KEY,
                            LOCAL_NOTIFICATION_DEFAULT_REQUEST_CODE),
                    intent.getStringExtra(LOCAL_NOTIFICATION_MESSAGE_KEY),
                    intent.getIntExtra(LOCAL_NOTIFICATION_DELAY_IN_SECOND_KEY,
                            LOCAL_NOTIFICATION_DEFAULT_TRIGGER_AFTER),
                    intent.getBooleanExtra(LOCAL_NOTIFICATION_SHOULD_REPEAT_KEY, false));
        }
    }
}
