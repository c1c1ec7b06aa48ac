/*
 * Names the message that starts a manual wearable upgrade; it has no fields.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.wearableupgrade;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class ManualUpgradeMessage extends RTMessage {
    public static final String MESSAGE_NAME = "manual_upgrade_wearable";
}
