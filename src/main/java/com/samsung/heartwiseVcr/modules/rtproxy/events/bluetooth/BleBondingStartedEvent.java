/*
 * Bodiless event telling JavaScript that BLE bonding has begun; only the name ble_started_bonding
 * is emitted.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth;

import com.samsung.heartwiseVcr.modules.rtproxy.events.RTSimpleEvent;

public class BleBondingStartedEvent extends RTSimpleEvent {

  @Override public String getName() {
    return "ble_started_bonding";
  }
}
