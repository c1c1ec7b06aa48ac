package com.samsung.shealthkit.feature;

import android.content.Context;

import com.samsung.shealthkit.feature.bluetooth.service.FeatureControllerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * This object shall be in charge of initializing and propagating Feature information
 * to its contained FeatureControllers defined by enabled Feature instances.
 */

public final class FeatureControllerManager {

    /**
     * Lazily created process-wide singleton; getInstance has no synchronisation.
     */
    private static FeatureControllerManager sInstance;
    private List<FeatureController> mFeatureControllers;

    private FeatureControllerManager() {
        mFeatureControllers = new ArrayList<>();
    }

    public static FeatureControllerManager getInstance(){
        if (sInstance == null) {
            sInstance = new FeatureControllerManager();
        }

        return sInstance;
    }

    //region public methods

    /**
     * Initialises the Feature Controllers with the enabled features
     * @param context Context
     * @param features Variable length features to enable on the SDK
     */
    public void create(Context context, Feature... features) {
        // Controllers must exist before CREATE is sent, or they would miss it.
        createFeatureControllers(context, features);

        sendControllerEvent(FeatureController.ControllerEvent.CREATE);
    }

    /**
     * Destroys the Feature Controllers. Event propagated to the feature controllers.
     */
    public void destroy(){
        // Destroyed controllers leave the list, so a later create sends CREATE to its new ones
        // only.
        sendControllerEvent(FeatureController.ControllerEvent.DESTROY);
        mFeatureControllers.clear();
    }
    //endregion

    //region private methods
    private void createFeatureControllers(Context context, Feature... features){
        // One controller per Feature, in argument order; events reach controllers in that same
        // order.
        for(Feature feature : features){
            FeatureController featureController = FeatureControllerFactory.createController(feature, context);

            mFeatureControllers.add(featureController);
        }
    }

    /**
     *
     * @param controllerEvent Event to send to all controllers
     */
    public void sendControllerEvent(FeatureController.ControllerEvent controllerEvent){
        // Events are delivered synchronously; an exception in one controller stops delivery to the
        // rest.
        for(FeatureController featureController : mFeatureControllers){
            featureController.handleControllerEvent(controllerEvent);
        }
    }
    //endregion
}
