/*
 * Marks the Bluetooth capability. The two key constants name config entries a caller can set
 * through addConfig or the map constructor.
 */
package com.samsung.shealthkit.feature.bluetooth;

import com.samsung.shealthkit.feature.Feature;

import java.util.Map;

/**
 * Enable a SHealthKit instance to use the Bluetooth feature
 */

public class BluetoothFeature extends Feature {

    public static final String CONFIG_IS_BLUETOOTH_ADMIN = "CONFIG_IS_BLUETOOTH_ADMIN";
    public static final String CONFIG_PROXY_PERIPHERAL = "CONFIG_PROXY_PERIPHERAL";

    public BluetoothFeature() {
        super();
    }

    public BluetoothFeature(Map<String, Object> configs) {
        super(configs);
    }

    @Override
    public SHealthKitFeature getFeature() {
        return SHealthKitFeature.BLUETOOTH;
    }
}
