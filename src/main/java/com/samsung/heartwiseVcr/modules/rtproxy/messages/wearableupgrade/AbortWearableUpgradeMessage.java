/*
 * Names the message that makes the upgrade manager force an abort of a wearable upgrade; it has no
 * fields.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.wearableupgrade;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class AbortWearableUpgradeMessage extends RTMessage {
    public static final String MESSAGE_NAME = "abort_wearable_update";
}
