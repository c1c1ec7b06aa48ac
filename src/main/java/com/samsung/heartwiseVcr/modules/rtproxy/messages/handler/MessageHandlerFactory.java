/*
 * Maps an RT message type to a new handler for that category. The type is compared
 * case-insensitively against the RTMessageTypes constants in a fixed order, and the first match
 * wins; an unmatched type yields null. Each call creates a fresh instance, so
 * MessageHandlerController caches the result and calls this only for types without a stored
 * handler. The chosen handler then dispatches on the specific message name within its category.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.handler;

import android.content.Context;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessageTypes;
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

public class MessageHandlerFactory {

    @Nullable
    static MessageHandler createMessageHandler(Context context, String messageType) {
        // The comparison is called on messageType, so a null type throws NullPointerException
        // instead of returning null.
        if (messageType.equalsIgnoreCase(RTMessageTypes.APPLICATION)) {
            return new AppMessageHandler(context);
        } else if (messageType.equalsIgnoreCase(RTMessageTypes.AUTH)) {
            return new AuthenticationMessageHandler(context);
        } else if (messageType.equalsIgnoreCase(RTMessageTypes.BLUETOOTH)) {
            return new BluetoothMessageHandler(context);
        } else if (messageType.equalsIgnoreCase(RTMessageTypes.CLIENT_CONFIG)) {
            return new ClientConfigMessageHandler(context);
        } else if (messageType.equalsIgnoreCase(RTMessageTypes.PEDOMETER)) {
            return new PedometerMessageHandler(context);
        } else if (messageType.equalsIgnoreCase(RTMessageTypes.WEARABLE_UPDATE)) {
            return new WearableUpgradeMessageHandler(context);
        } else if (messageType.equalsIgnoreCase(RTMessageTypes.MANUAL_EXERCISE)) {
            return new ManualExerciseMessageHandler(context);
        } else if (messageType.equalsIgnoreCase(RTMessageTypes.REMINDER)) {
            return new ReminderMessageHandler(context);
        } else if (messageType.equalsIgnoreCase(RTMessageTypes.SYNC)) {
            return new SyncMessageHandler(context);
        } else if (messageType.equalsIgnoreCase(RTMessageTypes.LOCAL_NOTIFICATION)) {
            return new LocalNotificationMessageHandler(context);
        } else if (messageType.equalsIgnoreCase(RTMessageTypes.NETWORK)) {
            return new NetworkMessageHandler(context);
        } else {
            // Unknown types get null here, which getMessageHandler passes on as its @Nullable
            // result.
            return null;
        }
    }
}
