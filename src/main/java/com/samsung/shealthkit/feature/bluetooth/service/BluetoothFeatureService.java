/*
 * Runs Bluetooth work in an Android foreground service and turns start intents into calls on
 * BluetoothActionsPublisher. The first intent with an action lazily builds the GattClient, using
 * the proxy peripheral and admin flag kept in GattProxyManager, and starts a one-minute heartbeat.
 * After that, scan, restore and recovery actions are forwarded to the publisher. The service also
 * serves as the BluetoothContext, handing itself out as the Context.
 */
package com.samsung.shealthkit.feature.bluetooth.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.samsung.shealthkit.R;
import com.samsung.shealthkit.constants.BluetoothConstants;
import com.samsung.shealthkit.feature.bluetooth.device.ObservableHeartBeat;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyManager;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyPeripheral;
import com.samsung.shealthkit.publisher.BluetoothActionsPublisher;
import com.samsung.shealthkit.util.ThreadUtil;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class BluetoothFeatureService extends Service implements BluetoothContext {
    /**
     * Each action is prefixed with the class name so it cannot clash with another component's
     * action strings.
     */
    public static final String ACTION_START_SCAN = BluetoothFeatureService.class.getName() + ".ACTION_START_SCAN";
    public static final String ACTION_STOP_SCAN = BluetoothFeatureService.class.getName() + ".ACTION_STOP_SCAN";
    public static final String ACTION_RESTORE_STATE = BluetoothFeatureService.class.getName() + ".ACTION_RESTORE_STATE";
    public static final String ACTION_RECOVER_CONNECTION = BluetoothFeatureService.class.getName() + ".ACTION_RECOVER_CONNECTION";

    public static final String CHANNEL_ID = "HeartWiseChannelId";
    public static final String CHANNEL_NAME = "HeartWiseDataService";
    /**
     * Notification id for the foreground notification; it must be non-zero for startForeground.
     */
    public static final int HEARTWISE_SERVICE_ID = 124;

    private GattClient mGattClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Going foreground in onCreate happens before any intent is handled, which is what
        // startForegroundService callers need.
        startServiceInForeground();
    }

    @Override
    public BluetoothManager getBluetoothManager() {
        return (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("onStartCommand");
        // A sticky service restarted by the system can receive a null intent; it stays alive
        // without building the client or acting.
        if (intent == null) {
            return START_STICKY;
        }
        return handleServiceAction(intent);
    }

    private int handleServiceAction(Intent intent) {
        // Runs for every handled intent, but it builds the client and starts the heartbeat only on
        // the first one, so later intents reuse them.
        createGattClientIfNull();
        String serviceAction = intent.getAction();
        // Action names are matched case-insensitively; unknown actions still create the client but
        // do nothing else.
        if (ACTION_START_SCAN.equalsIgnoreCase(serviceAction)) {
            startScan();
        } else if (ACTION_STOP_SCAN.equalsIgnoreCase(serviceAction)) {
            stopScan();
        } else if (ACTION_RESTORE_STATE.equalsIgnoreCase(serviceAction)) {
            restoreState();
        } else if (ACTION_RECOVER_CONNECTION.equalsIgnoreCase(serviceAction)) {
            recoverConnection(intent);
        }
        return START_STICKY;
    }

    private void createGattClientIfNull() {
        if (mGattClient == null) {
            GattProxyPeripheral gattProxyPeripheral = GattProxyManager.getInstance().getProxyPeripheral();
            boolean isBluetoothAdmin = GattProxyManager.getInstance().isBluetoothAdmin();
            mGattClient = new GattClient(gattProxyPeripheral, this, ThreadUtil.getInstance().getGattClientScheduler(), isBluetoothAdmin);
            new ObservableHeartBeat(1, TimeUnit.MINUTES).start();
        }
    }

    private void startScan() {
        BluetoothActionsPublisher.getInstance().updateScanState(true);
    }

    private void stopScan() {
        BluetoothActionsPublisher.getInstance().updateScanState(false);
    }

    private void restoreState() {
        BluetoothActionsPublisher.getInstance().restoreState();
    }

    private void recoverConnection(Intent intent) {
        // Expects the extras that BluetoothFeatureController adds for ACTION_RECOVER_CONNECTION.
        String recoveryDeviceId = intent.getExtras().getString(BluetoothConstants.EXTRA_DEVICE_ID);
        BluetoothActionsPublisher.getInstance().recoverConnectionWithDevice(recoveryDeviceId);
    }

    private void startServiceInForeground() {
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        String notificationChannelId = "";
        // Notification channels exist only from Android O, so earlier versions never create one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelId = createNotificationChannel(notificationManager);
        }
        Notification notification = new NotificationCompat.Builder(this, notificationChannelId)
                .setOngoing(true)
                .setSmallIcon(R.drawable.heartwise)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(HEARTWISE_SERVICE_ID, notification);
    }

    private String createNotificationChannel(NotificationManager notificationManager){
        // The channel is built with high importance, then set to IMPORTANCE_NONE before it is
        // registered, so it is registered with IMPORTANCE_NONE. Its lockscreen visibility is
        // private.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return CHANNEL_ID;

    }

    @Override
    public Context getSystemContext() {
        return this;
    }
}
