/*
 * Drives the periodic server sync. An exact alarm starts this IntentService, which first schedules
 * the next alarm SYNC_INTERVAL_SECONDS ahead and then asks DataSyncManager for a non-forced
 * server-only sync. The service runs in the foreground with an ongoing notification while it
 * handles each request.
 */
package com.samsung.heartwiseVcr.data.sync;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import java.util.Calendar;

/**
 * Scheduled sync to server, repeated every SYNC_INTERVAL_SECONDS.
 */
public class DataSyncService extends IntentService {
    private static final String TAG = "DataSyncService";
    private static final int NOTIFICATION_ID = 1001;

    /**
     * 600 seconds, so one run every ten minutes, counted from the previous run.
     */
    private static final int SYNC_INTERVAL_SECONDS = 600;

    public DataSyncService() {
        super("DataSyncService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bringToForeground();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug(TAG + " Start synchronization loop");
        // Rescheduling first keeps the loop going even when the request is refused, as a
        // non-forced one is while another run is active.
        cancelAndRescheduleServiceSyncRequest();
        DataSyncManager.getInstance().tryToSyncToServer(false);//not forced
    }

    /**
     * Replaces any pending run of this service with one SYNC_INTERVAL_SECONDS from now.
     */
    public static void cancelAndRescheduleServiceSyncRequest() {
        // The same request code 0, target class and FLAG_UPDATE_CURRENT yield a matching
        // PendingIntent each time, so cancel removes the alarm set before and at most one stays
        // pending.
        Context context = MainApplication.getAppContext();
        // AlarmManager fires up this intent
        PendingIntent pendingIntent = PendingIntent.getService(
                context,
                0,
                new Intent(context, DataSyncService.class),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        Calendar wakeUpTime = Calendar.getInstance();
        wakeUpTime.add(Calendar.SECOND, SYNC_INTERVAL_SECONDS);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
        // RTC_WAKEUP with setExactAndAllowWhileIdle wakes the device at the wall-clock time even
        // in Doze; for example, a call at time T fires at T plus 600 seconds.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
    }

    /**
     * Runs the service in the foreground with an ongoing notification
     */
    private void bringToForeground() {
        Context context = MainApplication.getAppContext();
        Notification.Builder builder;
        // On Android 8.0 and later the notification must belong to a channel; creating an existing
        // channel again does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("DataSyncService_Channel", "DataSyncService", NotificationManager.IMPORTANCE_NONE);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(chan);
            }
            builder = new Notification.Builder(context, "DataSyncService_Channel");
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setOngoing(true);
        builder
                .setContentTitle("Data Synchronization loop")
                .setContentText("Wait for finish Data Synchronization loop");
        startForeground(NOTIFICATION_ID, builder.build());
    }
}
