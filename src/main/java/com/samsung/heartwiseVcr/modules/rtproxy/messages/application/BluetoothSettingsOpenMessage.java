package com.samsung.heartwiseVcr.modules.rtproxy.messages.application;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Received by: Mobile
 * Send by: React Native
 *
 * If the message of this type is received opens the bluetooth settings menu.
 */

public class BluetoothSettingsOpenMessage extends RTMessage {
    /**
     * Routed by this name alone. The message carries no other fields.
     */
    public static final String MESSAGE_NAME = "open_bluetooth_settings";
}
