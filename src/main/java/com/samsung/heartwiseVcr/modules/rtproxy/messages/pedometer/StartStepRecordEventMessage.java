/*
 * Only supplies the name that starts the step-record check; it has no fields.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.pedometer;

public class StartStepRecordEventMessage {
    public static final String MESSAGE_NAME = "start_step_record_event";
}
