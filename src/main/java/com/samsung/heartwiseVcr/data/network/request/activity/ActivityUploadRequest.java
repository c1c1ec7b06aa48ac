/*
 * Bundles an authentication, a wearable and a real-time exercise into one request object for an
 * activity upload. The constructor sets all three at once, and the setters can replace any of them
 * later.
 */
package com.samsung.heartwiseVcr.data.network.request.activity;

import com.samsung.heartwiseVcr.data.model.Authentication;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.data.model.exercise.RTExercise;

public class ActivityUploadRequest {

    /**
     * These fields have no serialized-name annotations, so a serializer that uses field names
     * emits the keys authentication, wearable and rtExercise.
     */
    private Authentication authentication;
    private Wearable wearable;
    private RTExercise rtExercise;

    public ActivityUploadRequest(Authentication authentication, Wearable wearable,
                                 RTExercise rtExercise) {
        this.authentication = authentication;
        this.wearable = wearable;
        this.rtExercise = rtExercise;
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }

    public Wearable getWearable() {
        return wearable;
    }

    public void setWearable(Wearable wearable) {
        this.wearable = wearable;
    }

    public RTExercise getRTExercise() {
        return rtExercise;
    }

    public void setRTExercise(RTExercise rtExercise) {
        this.rtExercise = rtExercise;
    }
}
