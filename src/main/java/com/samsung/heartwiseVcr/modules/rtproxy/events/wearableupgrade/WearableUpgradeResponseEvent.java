/*
 * Wraps an RTUpgradeResponse as a "wearable_update_status_query_result" event. It overrides
 * getPayload directly instead of extending a payload base class, so the response object itself is
 * the payload.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.wearableupgrade;

import com.samsung.heartwiseVcr.modules.rtproxy.events.RTEvent;
import com.samsung.heartwiseVcr.services.wearableupgrade.reactnative.RTUpgradeResponse;

/**
 * Sent by: Mobile
 * Subscribed by: React Native
 *
 */
public class WearableUpgradeResponseEvent extends RTEvent {

    private RTUpgradeResponse response;

    public WearableUpgradeResponseEvent(RTUpgradeResponse response) {
        this.response = response;
    }

    @Override
    public Object getPayload() {
        return response;
    }

    @Override
    public String getName() {
        return "wearable_update_status_query_result";
    }
}
