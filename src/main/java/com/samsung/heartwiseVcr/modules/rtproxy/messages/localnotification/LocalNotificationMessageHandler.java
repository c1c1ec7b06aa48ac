/*
 * Receives named messages with JSON bodies, picks the message class by name, parses the body and
 * forwards its fields to the LocalNotificationManager singleton. Two names are handled, scheduling
 * and deleting. Any other name falls through both branches and is ignored without logging.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.localnotification;

import android.content.Context;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.handler.MessageHandler;
import com.samsung.heartwiseVcr.services.notifications.localnotification.LocalNotificationManager;
import com.samsung.heartwiseVcr.utils.JsonUtil;
import com.samsung.heartwiseVcr.utils.StringUtil;

/**
 *
 * Handle local notification messages /scheduling from RN. Talks to LocalNotificationManager to schedule notifications.
 *
 */
public class LocalNotificationMessageHandler extends MessageHandler {

    public LocalNotificationMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String messageName, String serializedMessage) {
        // Names are matched against the message classes' MESSAGE_NAME constants, so renaming a
        // constant changes which incoming name is accepted.
        if (StringUtil.equals(messageName, ScheduleLocalNotificationMessage.MESSAGE_NAME)) {
            scheduleLocalNotificationMessage(messageName, serializedMessage);
        } else if (StringUtil.equals(messageName, DeleteScheduledLocalNotificationMessage.MESSAGE_NAME)) {
            deleteScheduledLocalNotificationMessage(messageName, serializedMessage);
        }
    }

    private void scheduleLocalNotificationMessage(String messageName, String serializedMessage) {
        ScheduleLocalNotificationMessage msg = JsonUtil.fromJson(serializedMessage, ScheduleLocalNotificationMessage.class);
        // The four parsed fields go to the manager in its parameter order: id, message text, delay
        // in seconds, repeat flag.
        LocalNotificationManager.getInstance().sendScheduleLocalNotificationRequest(msg.mNotificationId,
                msg.mNotificationMessage,
                msg.mTriggerAfterSecond,
                msg.mWillNotificationRepeat);
    }

    private void deleteScheduledLocalNotificationMessage(String messageName, String serializedMessage) {
        DeleteScheduledLocalNotificationMessage msg = JsonUtil.fromJson(serializedMessage, DeleteScheduledLocalNotificationMessage.class);
        // Only the parsed id reaches the manager; no other field is read from this message.
        LocalNotificationManager.getInstance().deleteScheduleLocalNotificationRequest(msg.mNotificationId);
    }
}
