/*
 * Turns reminder messages into changes on the ReminderResource singleton. Add and update parse an
 * RTReminder, bind it to a Reminder and pass it to insert. Delete builds a Reminder holding only
 * the id and passes it to markDeleted. Each reminder is logged before it reaches the resource.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.reminder;

import android.content.Context;

import com.samsung.heartwiseVcr.data.model.reminder.Reminder;
import com.samsung.heartwiseVcr.data.resource.ReminderResource;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.handler.MessageHandler;
import com.samsung.heartwiseVcr.utils.JsonUtil;
import com.samsung.heartwiseVcr.utils.StringUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

/**
 * Handle messages with type reminder.
 *
 */

public class ReminderMessageHandler extends MessageHandler {

    public ReminderMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String messageName, String serializedMessage) {
        Logger.debug("ReminderMessageHandler::handle(" + messageName + ", " + serializedMessage + ")");
        // Names are compared with each message class's MESSAGE_NAME constant. Unmatched names are
        // only logged at debug level.
        if (StringUtil.equals(messageName, AddReminderMessage.MESSAGE_NAME)) {
            handleAddReminderMessage(messageName, serializedMessage);
        } else if (StringUtil.equals(messageName, UpdateReminderMessage.MESSAGE_NAME)) {
            handleUpdateReminderMessage(messageName, serializedMessage);
        } else if (StringUtil.equals(messageName, DeleteReminderMessage.MESSAGE_NAME)) {
            handleDeleteReminderMessage(messageName, serializedMessage);
        } else {
            Logger.debug("Unsupported messageName " + messageName);
        }
    }

    private void handleAddReminderMessage(String messageName, String serializedMessage) {
        AddReminderMessage message = JsonUtil.fromJson(serializedMessage, AddReminderMessage.class);
        // The binder copies the plain fields and computes the status from the on flag and the
        // recurrence list.
        Reminder reminder = ReminderBinder.bindRTReminder(message.getReminder());
        reminder.log();
        ReminderResource.getInstance().insert(reminder);
    }

    private void handleUpdateReminderMessage(String messageName, String serializedMessage) {
        // The update path matches the add path step for step and also ends in insert. The two
        // differ only in which message class parses the body.
        UpdateReminderMessage message = JsonUtil.fromJson(serializedMessage, UpdateReminderMessage.class);
        Reminder reminder = ReminderBinder.bindRTReminder(message.getReminder());
        reminder.log();
        ReminderResource.getInstance().insert(reminder);
    }

    private void handleDeleteReminderMessage(String messageName, String serializedMessage) {
        DeleteReminderMessage message = JsonUtil.fromJson(serializedMessage, DeleteReminderMessage.class);
        // Only the id is copied from the message; every other field stays as a new Reminder leaves
        // it.
        Reminder reminder = new Reminder();
        reminder.setId(message.getReminderId());
        reminder.log();
        // The reminder is logged first, so the id handed to markDeleted appears in the log.
        ReminderResource.getInstance().markDeleted(reminder);
    }

}
