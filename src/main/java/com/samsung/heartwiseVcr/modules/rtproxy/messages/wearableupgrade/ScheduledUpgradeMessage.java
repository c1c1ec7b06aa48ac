/*
 * Names the message that the upgrade handler maps to an automatic wearable upgrade; it has no
 * fields.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.wearableupgrade;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class ScheduledUpgradeMessage extends RTMessage {
    public static final String MESSAGE_NAME = "scheduled_upgrade_wearable";
}
