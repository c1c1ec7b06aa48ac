/*
 * Builds the client for the rehab server and drives activation of each newly added wearable. The
 * constructor sets up the HTTP client and then creates the endpoints from a saved provider config
 * file, or, when that file is missing, from a chosen environment once a stored authentication
 * proves valid. The step, activity, analytics and dropbox calls each wrap one endpoint call in an
 * authorization header. Wearables added without activation are sent to the server, and each result
 * updates the first stored wearable and is reported through RTEventProxy. The mEndpoints and
 * mLastAttemptedActivation fields are shared by all these paths.
 */
package com.samsung.heartwiseVcr.data.network;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.google.gson.JsonSyntaxException;
import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName;
import com.samsung.heartwiseVcr.data.httpclient.Endpoints;
import com.samsung.heartwiseVcr.data.model.Authentication;
import com.samsung.heartwiseVcr.data.model.ProviderConfig;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.data.model.exercise.RTExercise;
import com.samsung.heartwiseVcr.data.network.request.WearableActivation;
import com.samsung.heartwiseVcr.data.network.request.analytics.AnalyticsRequest;
import com.samsung.heartwiseVcr.data.network.request.dropbox.DropboxElementRequest;
import com.samsung.heartwiseVcr.data.network.request.steps.StepSyncRequest;
import com.samsung.heartwiseVcr.data.network.response.AddActivityResponse;
import com.samsung.heartwiseVcr.data.network.response.AnalyticsResponse;
import com.samsung.heartwiseVcr.data.network.response.DropboxResponse;
import com.samsung.heartwiseVcr.data.network.response.WearableActivationResponse;
import com.samsung.heartwiseVcr.data.resource.AuthenticationResource;
import com.samsung.heartwiseVcr.data.resource.WearableResource;
import com.samsung.heartwiseVcr.data.store.StoreResponse;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTEventProxy;
import com.samsung.heartwiseVcr.modules.rtproxy.events.auth.UnauthEvent;
import com.samsung.heartwiseVcr.modules.rtproxy.events.network.DeviceActivationErrorType;
import com.samsung.heartwiseVcr.modules.rtproxy.events.network.DeviceActivationResultEvent;
import com.samsung.heartwiseVcr.utils.FileUtil;
import com.samsung.heartwiseVcr.utils.JsonUtil;
import com.samsung.heartwiseVcr.utils.MobileAnalyticsUtil;
import com.samsung.heartwiseVcr.utils.NetworkUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Single point for all uses cases that require communication with server
 */
public class HttpDataManager {
    /**
     * Created lazily on the first getInstance call; there is no locking around the null check.
     */
    private static HttpDataManager sInstance;

    private OkHttpClient mOkHttpClient;
    /**
     * Stays null until createEndpoints runs, so every request method depends on isInitialized
     * being true first, or it fails on a null dereference.
     */
    private Endpoints mEndpoints;

    /**
     * Wearable of the last activation attempt; cleared once an activation succeeds.
     */
    private Wearable mLastAttemptedActivation;

    /**
     * Create Http data manager singleton
     */
    public static HttpDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new HttpDataManager();
        }

        return sInstance;
    }

    /**
     * Private so that instances come only from getInstance; whether endpoints exist after this
     * returns depends on the config file or on an asynchronous authentication lookup.
     */
    private HttpDataManager() {
        Logger.check();

        mLastAttemptedActivation = null;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs the headers and the full request and response bodies of every call made
        // through this client, so only a debuggable build logs at all.
        boolean isDebuggable = (MainApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        logging.setLevel(isDebuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // A connect timeout of 10 seconds and read and write timeouts of 60 seconds apply to each
        // call, while a call timeout of 0 means OkHttp sets no limit on the call as a whole.
        mOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .callTimeout(0, TimeUnit.SECONDS)
                .build();

        // A config file left by an earlier run is preferred, so a previously chosen base URL is
        // reused without waiting for authentication.
        File baseUrlFile = new File(HttpConstants.getRemoteConfigFilePath());
        if (FileUtil.doesFileExist(HttpConstants.getRemoteConfigFilePath())) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(baseUrlFile);
                InputStreamReader inputStreamReader = new InputStreamReader(fis);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                // Only the first line is parsed, so the JSON written by saveRemoteConfigFile is
                // expected to sit on one line.
                String jsonFromFile = reader.readLine();
                reader.close();
                // An empty file gives no config.
                ProviderConfig providerData = JsonUtil.fromJson(jsonFromFile, ProviderConfig.class);
                if (providerData != null) {
                    String baseUrl = providerData.getBaseUrl();
                    createEndpoints(baseUrl);
                }
            } catch (FileNotFoundException e) {
                Logger.error("base url file FileNotFoundException", e);
            } catch (IOException e) {
                Logger.error("base url file IOException", e);
            } catch (JsonSyntaxException e) {
                Logger.error("base url file JsonSyntaxException", e);
            } finally {
                // The finally block sends UnauthEvent only when the file gave no endpoints.
                if (!isInitialized()) {
                    RTEventProxy.getInstance().send(new UnauthEvent());
                }
            }
        } else {
            //check if there is valid authentication saved locally
            AuthenticationResource.getInstance().getAuthenticationSource().subscribe(response -> {
                Logger.info("HttpDataManager authentication result " + response.getResult());

                // The config file and endpoints are created only for a successful store read whose
                // authentication is marked authenticated; any other result leaves mEndpoints null
                // and only logs.
                if (response.getResult() == StoreResponse.Result.SUCCESS && response.getData().isAuthenticated()) {
                    createRemoteConfigFileAndEndpoints();
                }
            }, error -> {
                Logger.error("getting authentication", error);
            });
        }
    }

    /**
     * Picks the server environment, creates the endpoints for it and saves them as the provider
     * config so later starts take the file path in the constructor.
     */
    private void createRemoteConfigFileAndEndpoints() {
        Logger.check();

        String baseUrl;

        // An optional file in the app's private files directory overrides the server; when it is
        // missing the environment stays at its default.
        String filePathString = MainApplication.getAppContext().getFilesDir() + "/sraServer.txt";

        // Production is the default, used when the override file is absent, unreadable or holds a
        // line that matches none of the known servers.
        String environment = "prod";

        if (FileUtil.doesFileExist(filePathString)) {
            try {
                FileInputStream fis = new FileInputStream(new File(filePathString));
                InputStreamReader inputStreamReader = new InputStreamReader(fis);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String fileData = reader.readLine();
                reader.close();
                // The first line must equal a known server address exactly; a trailing slash or
                // extra whitespace leaves the environment at prod.
                if (fileData.equals("https://web.stg.rehabportal.example")) {
                    environment = "uat";
                } else if (fileData.equals("https://web.pre.rehabportal.example")) {
                    environment = "pre";
                } else if (fileData.equals("https://web.dev.rehabportal.example")) {
                    environment = "dev";
                }
            } catch (FileNotFoundException e) {
                Logger.error("opening base url file", e);
                RTEventProxy.getInstance().send(new UnauthEvent());
            } catch (IOException e) {
                Logger.error("reading base url file", e);
                RTEventProxy.getInstance().send(new UnauthEvent());
            }
        }

        // Each environment maps back to one fixed base URL, so the override file can only choose
        // among these four servers.
        switch (environment) {
            case "dev":
                baseUrl = "https://web.dev.rehabportal.example";
                break;
            case "pre":
                baseUrl = "https://web.pre.rehabportal.example";
                break;
            case "uat":
                baseUrl = "https://web.stg.rehabportal.example";
                break;
            case "prod":
                baseUrl = "https://web.rehabportal.example";
                break;
            default:
                Logger.error("unrecognized environment " + environment);
                RTEventProxy.getInstance().send(new UnauthEvent());
                return;
        }

        // The config records the login address, the base URL, the environment name and a fixed
        // user value, and is what the constructor later reads back.
        ProviderConfig providerData = new ProviderConfig("https://login.partner.example/login", baseUrl, environment, "testuserDemo");

        // Endpoints are created before the save, so a failed save still leaves the app usable for
        // this session while UnauthEvent is sent.
        createEndpoints(baseUrl);
        try {
            // A false result means createNewFile reported the file was not newly created; an
            // exception from the write lands in the catch below instead.
            if (!saveRemoteConfigFile(providerData)) {
                Logger.error("saving 2.6 remote_config.json file");
                RTEventProxy.getInstance().send(new UnauthEvent());
            } else {
                Logger.info("Successfully created RemoteConfigFile baseUrl '" + baseUrl + "'");
            }
        } catch (Throwable throwable) {
            //Do not bring down app
            Logger.error("saving 2.6 remote_config.json file", throwable);
            RTEventProxy.getInstance().send(new UnauthEvent());
        }
    }

    /**
     * Public so the base URL can be changed later; each call builds a new Retrofit instance and
     * replaces mEndpoints for all subsequent requests.
     */
    public void createEndpoints(String baseUrl) {
        Logger.info("Setting server baseUrl to '" + baseUrl + "'");

        // The API path is appended to the host, and its trailing slash lets Retrofit resolve the
        // relative endpoint paths under it; the call adapter subscribes each call on the io
        // scheduler, so requests leave the calling thread.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "/cardiacrehab-v2/r1/")
                .client(mOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();

        mEndpoints = retrofit.create(Endpoints.class);

    }

    /**
     * Starts observing wearables that need activation. Call after the instance has been created.
     */
    public void create() {
        // Each call adds another subscription to the wearable stream, so calling it twice would
        // activate each new wearable twice.
        observeWearableDevicesThatNeedActivation();
    }

    public boolean isInitialized() {
        return (mEndpoints != null);
    }

    /**
     * Builds the bearer header from the access token and sends the trial id with the fixed
     * requester type "Wearable", the same pattern as the next two methods.
     */
    public Single<Integer> putSteps(Authentication authentication, String deviceId, StepSyncRequest stepSyncRequest) {
        String authorization = NetworkUtil.getAuthorizationHeader(authentication.getAccessToken());
        String trialId = authentication.getTrialId();

        return mEndpoints.putSteps(authorization, "Wearable", deviceId, trialId, stepSyncRequest)
                .map(voidResponse -> {
                    // Only the HTTP status code is passed on, so callers decide success from the
                    // code rather than from a body.
                    return voidResponse.code();
                });
    }

    public Single<AddActivityResponse> putActivity(Authentication authentication, String deviceId, RTExercise rtExercise) {
        String authorization = NetworkUtil.getAuthorizationHeader(authentication.getAccessToken());
        String trialId = authentication.getTrialId();

        // The exercise start time is sent alongside the exercise itself as a separate parameter of
        // the request.
        return mEndpoints.putActivity(authorization, "Wearable", deviceId, trialId,
                rtExercise.getStartTime(),
                rtExercise);
    }

    public Single<AnalyticsResponse> postAnalytics(Authentication authentication, String deviceId, AnalyticsRequest analyticsRequest) {
        String authorization = NetworkUtil.getAuthorizationHeader(authentication.getAccessToken());
        String trialId = authentication.getTrialId();

        return mEndpoints.postAnalytics(authorization, "Wearable", deviceId, trialId,
                analyticsRequest);
    }

    /**
     * Takes the token and trial id directly rather than an Authentication, and sends an explicit
     * JSON content type instead of the requester type and device id.
     */
    public Single<DropboxResponse> putDropboxElement(String accessToken, String trialId,
            DropboxElementRequest dropboxElementRequest) {
        String authorization = NetworkUtil.getAuthorizationHeader(accessToken);

        return mEndpoints.putDropboxElement(authorization, "application/json", trialId,
                dropboxElementRequest);
    }

    /**
     * Repeats the last activation that has not yet succeeded; mLastAttemptedActivation is cleared
     * by a successful response, so after a success this only logs.
     */
    public void retryDeviceActivation() {
        if (mLastAttemptedActivation == null) {
            Logger.error("Cannot retry device activation as last attempt is null");
            return;
        }

        // The result arrives as a pair whose first element is set on success and whose second
        // holds the error, so the subscribe error handler only sees failures outside that pairing.
        getAuthenticatedActivateWearableSource(mLastAttemptedActivation)
                .subscribe(resultPair -> {
                    WearableActivationResponse activationResponse = resultPair.first;
                    Throwable throwable = resultPair.second;
                    if (activationResponse != null) {
                        handleDeviceActivationSuccess(activationResponse);
                    } else {
                        handleDeviceActivationFailure(throwable);
                    }
                }, error -> {
                    Logger.error("retryDeviceActivation encountered unexpected error", error);
                });
    }

    private void observeWearableDevicesThatNeedActivation() {
        // Only unactivated wearables are sent, and switchMap drops an activation still in flight
        // when another unactivated wearable is added, so only the latest one gets a result.
        WearableResource.getInstance().getWearableAddedStream()
                .filter(wearable -> !wearable.isActivated())
                .switchMap(wearable -> getAuthenticatedActivateWearableSource(wearable))
                .subscribe(resultPair -> {
                    WearableActivationResponse activationResponse = resultPair.first;
                    Throwable throwable = resultPair.second;
                    if (activationResponse != null) {
                        handleDeviceActivationSuccess(activationResponse);
                    } else {
                        handleDeviceActivationFailure(throwable);
                    }
                }, error -> {
                    Logger.error("observeWearableDevicesThatNeedActivation encountered unexpected error", error);
                });
    }

    /**
     * Marks a wearable as activated with the server-assigned uuid and then tells the UI that
     * activation succeeded.
     */
    private void handleDeviceActivationSuccess(WearableActivationResponse wearableActivationResponse) {
        Logger.debug("wearableActivationResponse with uuid: " + wearableActivationResponse.getUuid());
        //Update wearable with server response uuid
        WearableResource.getInstance().getAllSource()
                .subscribe(response -> {
                    List<Wearable> wearables = response.getData();
                    if (response.getResult() == StoreResponse.Result.SUCCESS &&
                            wearables != null && wearables.size() != 0) {
                        // The first stored wearable is the one updated, not a wearable looked up
                        // by the response uuid or device id.
                        Wearable wearable = wearables.get(0);
                        wearable.setActivated(true);
                        wearable.setRemoteUuid(wearableActivationResponse.getUuid());
                        // The second argument is false here and in the failure path alike; its
                        // meaning lies inside WearableResource.
                        WearableResource.getInstance().insertOrUpdate(wearable, false);

                        // The no-argument event carries no error fields, unlike the failure event
                        // built in sendDeviceActivationFailureEvent.
                        DeviceActivationResultEvent deviceActivationResultEvent = new DeviceActivationResultEvent();
                        RTEventProxy.getInstance()
                                .send(deviceActivationResultEvent);
                    } else {
                        Logger.error("handleDeviceActivationSuccess getResult " + response.getResult() +
                                (wearables == null ? "wearables == null" :
                                        (" wearables.size " + wearables.size())));
                    }
                }, error -> {
                    Logger.error("handleDeviceActivationSuccess error", error);
                });

    }

    /**
     * Resets the first stored wearable to unactivated so a later retry can send it again, then
     * reports the error and analytics.
     */
    private void handleDeviceActivationFailure(Throwable throwable) {
        WearableResource.getInstance().getAllSource()
                .subscribe(response -> {
                    List<Wearable> wearables = response.getData();
                    if (response.getResult() == StoreResponse.Result.SUCCESS &&
                            wearables != null && wearables.size() != 0) {
                        Wearable wearable = wearables.get(0);
                        wearable.setActivated(false);
                        WearableResource.getInstance().insertOrUpdate(wearable, false);

                        sendDeviceActivationFailureEvent(throwable);

                        /*
                        If the internet was found to be off, order of operations would be:
                            1) ANALYTICS_INTERNET_DISCONNECTED_DURING_PAIRING
                            2) ANALYTICS_SERVER_SYNC_FAILED_IN_PAIRING_MODE
                         */
                        boolean isInternetAvailable = NetworkUtil.isInternetOn();
                        if (!isInternetAvailable) {
                            MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_INTERNET_DISCONNECTED_DURING_PAIRING);
                        }

                        // This analytics event is always tagged with the HTTP activation error
                        // type, even when the cause was a timeout, missing network or a local
                        // check such as a missing trial id.
                        MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_SERVER_SYNC_FAILED_IN_PAIRING_MODE,
                                "Error", DeviceActivationErrorType.HTTP_ACTIVATION_REQUEST_ERROR.name());
                    } else {
                        Logger.error("handleDeviceActivationFailure getResult " + response.getResult() +
                                (wearables == null ? "wearables == null" :
                                        (" wearables.size " + wearables.size())));
                    }

                }, error -> {
                    Logger.error("handleDeviceActivationFailure error", error);
                });
    }

    /**
     * Maps the error to a code string for DeviceActivationResultEvent, or to UnauthEvent for 401.
     * For example, UnknownHostException gives "602", SocketTimeoutException gives "601", and a
     * plain Throwable such as "NoTrialId" keeps "600".
     */
    private void sendDeviceActivationFailureEvent(Throwable throwable) {
        boolean isUnauth = false;
        //false only for errors returned by the server as an HTTP response
        boolean isNonHttpError = true;
        // Codes 600 to 602 are local error codes for failures that never got an HTTP response, and
        // sit outside the range of HTTP status codes.
        String errorCode = "600";

        //default error 600

        if (throwable instanceof UnknownHostException) {
            //no network
            errorCode = "602";
        } else if (throwable instanceof HttpException) {
            isNonHttpError = false;
            HttpException httpException = (HttpException) throwable;
            int httpErrorCode = httpException.code();
            errorCode = String.valueOf(httpErrorCode);
            // A 401 is reported as loss of authentication instead of an activation error; 5xx
            // codes keep the numeric status, e.g. 503 gives "503".
            if (httpErrorCode == 401) {
                isUnauth = true;
            } else if (httpErrorCode < 500) {
                //Attempt to grab error from response
                Response response = httpException.response();
                // For a 4xx such as 404 whose body is {"statusCode":"X"}, the server's statusCode
                // "X" replaces "404"; an empty or unparsable body keeps the HTTP code.
                if (response != null && response.errorBody() != null) {
                    try {
                        String responseString = response.errorBody().string();
                        if (!TextUtils.isEmpty(responseString)) {
                            try {
                                ServerErrorResponse serverErrorResponse = JsonUtil.fromJson(responseString, ServerErrorResponse.class);
                                // The error body can be read only once, so it is read into a
                                // string here before parsing.
                                errorCode = serverErrorResponse.getStatusCode();
                            } catch (JsonSyntaxException e) {
                                Logger.error("encountered fromJson() exception", e);
                            }
                        }
                    } catch (IOException e) {
                        Logger.error("encountered string() exception", e);
                    }
                }
            }
        } else if (throwable instanceof SocketTimeoutException) {
            //timeout
            Logger.debug("socketTimeoutException error: " + throwable);
            errorCode = "601";
        }

        // For a 401 no DeviceActivationResultEvent is sent, so the UI gets only the UnauthEvent.
        if (isUnauth) {
            //Not treated as activation failure
            RTEventProxy.getInstance()
                    .send(new UnauthEvent());
        } else {
            DeviceActivationResultEvent deviceActivationResultEvent = new DeviceActivationResultEvent(isNonHttpError, errorCode);
            RTEventProxy.getInstance()
                    .send(deviceActivationResultEvent);
        }
    }

    /**
     * Records the wearable for retryDeviceActivation before subscribing, then uses only the first
     * authentication emitted, so a later login change does not resend the request.
     */
    private Observable<Pair<WearableActivationResponse, Throwable>> getAuthenticatedActivateWearableSource(Wearable wearable) {
        mLastAttemptedActivation = wearable;
        return AuthenticationResource.getInstance().getAuthenticationStream()
                .take(1)
                .switchMap(auth -> getActivateWearableSource(auth, wearable));
    }

    private Observable<Pair<WearableActivationResponse, Throwable>> getActivateWearableSource(Authentication authentication, Wearable wearable) {
        Logger.info("Activating device " + wearable.getDeviceId());
        // These early returns produce a failure pair without contacting the server, which the
        // callers treat like a request error and report with code "600".
        if (wearable.isActivated()) {
            return Observable.just(Pair.create(null, new Throwable("alreadyActivated")));
        }

        String deviceId = wearable.getDeviceId();
        String trialId = authentication.getTrialId();

        // An empty or null trial id stops activation because the request body needs it.
        if (TextUtils.isEmpty(trialId)) {
            return Observable.just(Pair.create(null, new Throwable("NoTrialId")));
        }

        WearableActivation wearableActivation = new WearableActivation();
        wearableActivation.setSerialNumber(deviceId);
        wearableActivation.setTransportType("ble");
        wearableActivation.setTrialId(trialId);

        // The start event is sent only when a request is actually about to be made, after both
        // local checks have passed.
        MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_SERVER_SYNC_STARTED_IN_PAIRING_MODE);
        String accessToken = authentication.getAccessToken();
        // retry(3) resubscribes up to three more times, so one activation can make up to four
        // requests before onErrorReturn turns the last error into a failure pair.
        return mEndpoints.postDeviceActivation("Bearer " + accessToken, wearableActivation)
                .retry(3)
                .map(response -> {
                    // Clearing here makes retryDeviceActivation a no-op once the server has
                    // accepted the activation.
                    mLastAttemptedActivation = null;
                    return Pair.<WearableActivationResponse, Throwable>create(response, null);
                })
                .onErrorReturn(error -> Pair.create(null, error));
    }

    /**
     * Saves the 2.6 remote_config.json file to local storage
     *
     * @param providerConfig config containing base url
     * @return boolean representing if operation was successfully
     */
    public static boolean saveRemoteConfigFile(ProviderConfig providerConfig) throws IOException {
        // The same path is read by the constructor, so whatever is written here decides the base
        // URL on the next start.
        File file = new File(HttpConstants.getRemoteConfigFilePath());
        //Delete file if it already exists
        if (file.exists()) {
            // Removing the old file first makes createNewFile below report true in the normal
            // case, so the return value reflects whether a fresh file was made.
            file.delete();
        }

        boolean result = file.createNewFile();

        FileOutputStream stream = new FileOutputStream(file);
        // The JSON is written even when createNewFile returned false; the stream is opened on the
        // path either way.
        stream.write(JsonUtil.toJson(providerConfig).getBytes(StandardCharsets.UTF_8));
        stream.close();

        // Returns the createNewFile result, not a check of the write, which either completes or
        // throws IOException to the caller.
        return result;
    }

}
