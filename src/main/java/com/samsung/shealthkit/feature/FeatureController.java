package com.samsung.shealthkit.feature;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base for per-feature logic; receives lifecycle events only through handleControllerEvent.
 */
public abstract class FeatureController {

    private Feature mFeature;
    private Context mContext;

    private CompositeDisposable mSubscriptionManager;

    public FeatureController(Feature feature, Context context) {
        mFeature = feature;
        mContext = context;

    }

    //region public methods
    public final void handleControllerEvent(ControllerEvent event){
        switch (event){
            case CREATE:
                onCreate();
                break;
            case DESTROY:
                onDestroy();
                break;
            case PERMISSIONS_UPDATED:
                onPermissionsUpdated();
                break;
            // Unreachable with the current three events; a new event needs its own case here or it
            // is silently ignored.
            default:
                break;
        }
    }
    //endregion


    //region protected methods
    protected final Object getFeatureConfig(String key){
        // Reads from the Feature given at construction, so the controller sees config added to
        // that Feature later.
        return mFeature.getConfig(key);
    }

    protected final Context getContext(){
        return mContext;
    }
    //endregion



    //region abstract methods

    /**
     * This event will be sent from the Service when it is started.
     * Needs to be implemented by the Derived Controller and execute the
     * service initialisation logic.
     */
    public abstract void onCreate();

    /**
     * This event will be sent from the Service when it is stopped.
     * Needs to be implemented by the Derived Controller and execute the
     * service cleanup logic.
     */
    public abstract void onDestroy();


    /**
     * This event will be sent from the Permissions Manager when the permissions have been updated.
     * Needs to be implemented by the Derived Controller and respond accordingly.
     */
    public abstract void onPermissionsUpdated();
    //endregion


    //region enums
    public enum ControllerEvent {
        /**
         * CREATE and DESTROY come from FeatureControllerManager; PERMISSIONS_UPDATED is sent
         * through sendControllerEvent.
         */
        CREATE,
        DESTROY,
        PERMISSIONS_UPDATED
    }

    //endregion
}
