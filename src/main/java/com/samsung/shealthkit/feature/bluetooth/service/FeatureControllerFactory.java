package com.samsung.shealthkit.feature.bluetooth.service;

import android.content.Context;

import com.samsung.shealthkit.feature.Feature;
import com.samsung.shealthkit.feature.FeatureController;
import com.samsung.shealthkit.feature.bluetooth.gatt.operation.SHealthKitErrors;

/**
 * Maps a feature's type to its controller: Bluetooth and logger get their controllers. SYNC and
 * any other type throw UnsupportedFeatureException, so a null controller is never returned.
 */
public class FeatureControllerFactory {

    public static FeatureController createController(Feature feature, Context context) {
        FeatureController controller = null;
        switch (feature.getFeature()) {
            case BLUETOOTH:
                controller = new BluetoothFeatureController(feature, context);
                break;
            case SYNC:
                // SYNC is listed explicitly but ends the same way as the default branch.
                throw new SHealthKitErrors.UnsupportedFeatureException();
            case LOGGER:
                controller = new LoggerFeatureController(feature, context);
                break;
            default:
                throw new SHealthKitErrors.UnsupportedFeatureException();
        }
        return controller;
    }
}
