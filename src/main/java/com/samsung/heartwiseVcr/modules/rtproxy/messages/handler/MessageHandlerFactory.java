package com.samsung.heartwiseVcr.modules.rtproxy.messages.handler;

import android.content.Context;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.application.AppMessageHandler;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.auth.AuthenticationMessageHandler;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth.BluetoothMessageHandler;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.clientconfig.ClientConfigMessageHandler;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.exercises.ManualExerciseMessageHandler;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.localnotification.LocalNotificationMessageHandler;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.network.NetworkMessageHandler;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.pedometer.PedometerMessageHandler;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.reminder.ReminderMessageHandler;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.sync.SyncMessageHandler;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.wearableupgrade.WearableUpgradeMessageHandler;

import javax.annotation.Nullable;

/**
 * Maps a category name, compared case-insensitively, to a new handler. Unknown names return null.
 * messageType must not be null, because calling equalsIgnoreCase on it would throw.
 */
public class MessageHandlerFactory {

    @Nullable
    static MessageHandler createMessageHandler(Context context, String messageType) {
        if (messageType.equalsIgnoreCase("app")) {
            return new AppMessageHandler(context);
        } else if (messageType.equalsIgnoreCase("auth")) {
            return new AuthenticationMessageHandler(context);
        } else if (messageType.equalsIgnoreCase("bluetooth")) {
            return new BluetoothMessageHandler(context);
        } else if (messageType.equalsIgnoreCase("client_config")) {
            return new ClientConfigMessageHandler(context);
        } else if (messageType.equalsIgnoreCase("pedometer")) {
            return new PedometerMessageHandler(context);
        } else if (messageType.equalsIgnoreCase("wearable_update")) {
            return new WearableUpgradeMessageHandler(context);
        } else if (messageType.equalsIgnoreCase("exercise")) {
            return new ManualExerciseMessageHandler(context);
        } else if (messageType.equalsIgnoreCase("reminder")) {
            return new ReminderMessageHandler(context);
        } else if (messageType.equalsIgnoreCase("sync")) {
            return new SyncMessageHandler(context);
        } else if (messageType.equalsIgnoreCase("local_notification")) {
            return new LocalNotificationMessageHandler(context);
        } else if (messageType.equalsIgnoreCase("network")) {
            return new NetworkMessageHandler(context);
        } else {
            return null;
        }
    }
}
