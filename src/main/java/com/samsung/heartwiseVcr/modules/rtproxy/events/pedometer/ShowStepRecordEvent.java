package com.samsung.heartwiseVcr.modules.rtproxy.events.pedometer;

import com.samsung.heartwiseVcr.modules.rtproxy.events.RTSimpleEvent;

/**
 * Sent by: Mobile
 * Subscribed by: React Native
 *
 */
public class ShowStepRecordEvent extends RTSimpleEvent {
    /**
     * Only the event name is defined here. This class adds no payload fields.
     */
    @Override
    public String getName() {
        return "show_step_record";
    }
}
