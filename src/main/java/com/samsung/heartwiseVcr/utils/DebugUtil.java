/*
 * Posts a text notification used for debugging output.
 */
package com.samsung.heartwiseVcr.utils;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.samsung.heartwiseVcr.R;

public class DebugUtil {

    public static void showDebugNotification(Context context, String title, String text) {
        // On Android 8 and later, the notification appears only if a channel with this id has been
        // created.
        String channelId = "HeartWiseChannelId";

        Notification builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.heartwise)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentTitle(title)
                .setContentText(text)
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The fixed id 123 means each call replaces the previous debug notification instead of
        // adding another.
        notificationManager.notify(123, builder);
    }

}
