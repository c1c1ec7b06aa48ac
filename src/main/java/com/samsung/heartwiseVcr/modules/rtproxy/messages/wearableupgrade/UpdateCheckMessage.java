/*
 * Names the message that makes the upgrade manager check for an update manually.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.wearableupgrade;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class UpdateCheckMessage extends RTMessage {
    public static final String MESSAGE_NAME = "wearable_update_check";
}
