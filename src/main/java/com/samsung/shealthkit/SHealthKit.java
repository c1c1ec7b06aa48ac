package com.samsung.shealthkit;

import android.Manifest;
import android.content.Context;

import com.samsung.shealthkit.actions.BluetoothActions;
import com.samsung.shealthkit.feature.Feature;
import com.samsung.shealthkit.feature.FeatureController;
import com.samsung.shealthkit.feature.FeatureControllerManager;
import com.samsung.shealthkit.feature.logger.CrashlyticsLog;
import com.samsung.shealthkit.observer.BluetoothObserver;

import timber.log.Timber;

/**
 * Interface into all important SHealthKit functionality from the outside client
 * */
public class SHealthKit {
    /**
     * Created lazily on first getInstance call and held in a static field afterwards.
     */
    private static SHealthKit sInstance;

    /**
     * Null until create is called.
     */
    private Context mContext;
    private CrashlyticsLog mCrashlyticsLog;

    /** Required permissions for app to function or which are required for certain features to be enabled */
    private String[] mRequiredPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static SHealthKit getInstance() {
        if (sInstance == null) {
            sInstance = new SHealthKit();
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    /** Sets up core kit services. */
    public void create(Context context, Feature... features) {
        // Stored before feature controllers start so they can read it through getContext.
        mContext = context;
        FeatureControllerManager.getInstance().create(context, features);
        Timber.d("SHealthKit - 1.0.29-b9949c4");
    }

    /** Used by host app to get permission list, so it can take action it needs regarding permissions. */
    public String[] getRequiredPermissions() {
        // Returns the field itself, so changes a caller makes to the array are seen by every later
        // caller.
        return mRequiredPermissions;
    }

    /**
     * Host apps call this after a permission result so feature controllers can react.
     */
    public void onPermissionsUpdated() {
        FeatureControllerManager.getInstance().sendControllerEvent(FeatureController.ControllerEvent.PERMISSIONS_UPDATED);
    }

    /** Returns the shared Bluetooth observer */
    public BluetoothObserver getBluetoothObserver() {
        return BluetoothObserver.getInstance();
    }

    /**
     * Entry point for public functionality related to Bluetooth
     * */
    public BluetoothActions getBluetoothActions() {
        return BluetoothActions.getInstance();
    }

    public CrashlyticsLog getCrashlyticsLog() {
        return mCrashlyticsLog;
    }

    /**
     * Until this is set, CrashlyticsTree discards error messages.
     */
    public void setCrashlyticsLog(CrashlyticsLog crashlyticsLog) {
        mCrashlyticsLog = crashlyticsLog;
    }
}
