/*
 * Names the message that asks for an immediate sync; it carries no fields.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.sync;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class StartSyncMessage extends RTMessage {
    public static final String MESSAGE_NAME = "start_sync";
}
