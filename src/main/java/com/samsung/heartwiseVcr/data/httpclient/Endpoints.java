/*
 * Declares the Retrofit HTTP calls the app makes to its backend: activating a wearable, uploading
 * a dropbox element for a trial, posting analytics, uploading a sensor activity and uploading step
 * counts. Retrofit builds the implementation from the annotations, and each returned RxJava
 * Observable or Single sends its request when subscribed. Every method takes the Authorization
 * header value as its first argument. The trial id travels as a path segment for dropbox uploads
 * and as a query parameter for the others.
 */
package com.samsung.heartwiseVcr.data.httpclient;

import com.samsung.heartwiseVcr.data.model.exercise.RTExercise;
import com.samsung.heartwiseVcr.data.network.request.WearableActivation;
import com.samsung.heartwiseVcr.data.network.request.analytics.AnalyticsRequest;
import com.samsung.heartwiseVcr.data.network.request.dropbox.DropboxElementRequest;
import com.samsung.heartwiseVcr.data.network.request.steps.StepSyncRequest;
import com.samsung.heartwiseVcr.data.network.response.AddActivityResponse;
import com.samsung.heartwiseVcr.data.network.response.AnalyticsResponse;
import com.samsung.heartwiseVcr.data.network.response.DropboxResponse;
import com.samsung.heartwiseVcr.data.network.response.WearableActivationResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Endpoints {

    /**
     * Activate the wearable device
     * @param token access token
     */
    @POST("devices/activation")
    Observable<WearableActivationResponse> postDeviceActivation(
            @Header("Authorization") String token,
            @Body WearableActivation wearableActivation
    );

    /**
     * Upload static data
     * @param token access token
     * @param jsonContent content type
     * @return DropboxResponse
     */
    @PUT("dropbox/{trialId}")
    Single<DropboxResponse> putDropboxElement(
            @Header("Authorization") String token,
            @Header("Content-Type") String jsonContent,
            @Path("trialId") String trialId,
            @Body DropboxElementRequest elementRequest
    );

    /**
     * Analytics, activity and step uploads send the same identification: the token, a Device-Type
     * header, the watch id in Watch-Did, and trialId as a query parameter rather than a path
     * segment as in putDropboxElement.
     */
    @POST("analytics")
    Single<AnalyticsResponse> postAnalytics(
            @Header("Authorization") String token,
            @Header("Device-Type") String deviceType,
            @Header("Watch-Did") String deviceId,
            @Query("trialId") String trialId,
            @Body AnalyticsRequest analyticsRequest
    );

    /**
     * The ts query parameter is a String, so the caller formats the timestamp itself; the
     * RTExercise object is sent as the request body through whatever converter Retrofit is
     * configured with.
     */
    @PUT("activity/sensor")
    Single<AddActivityResponse> putActivity(@Header("Authorization") String token,
                                            @Header("Device-Type") String deviceType,
                                            @Header("Watch-Did") String deviceId,
                                            @Query("trialId") String trialId,
                                            @Query("ts") String ts,
                                            @Body RTExercise exercise);


    /**
     * Declared as Response<Void>, so no body is parsed and a non-2xx status does not fail the
     * Single; callers must check the status on the Response to know whether the upload succeeded.
     */
    @PUT("pedometer")
    Single<Response<Void>> putSteps(@Header("Authorization") String token,
                                                 @Header("Device-Type") String deviceType,
                                                 @Header("Watch-Did") String deviceId,
                                                 @Query("trialId") String trialId,
                                                 @Body StepSyncRequest stepsRequest);
}
