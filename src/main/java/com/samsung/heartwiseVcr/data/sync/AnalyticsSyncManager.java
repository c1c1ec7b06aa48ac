/*
 * Uploads unsynced analytics elements to the server one at a time as part of the background sync
 * work. syncToServer fills a queue from AnalyticsResource, and uploadAnalyticsElement emits the
 * queue head on a subject. The subscriber registered in the constructor gets authentication and
 * wearable, converts the element and posts it, retrying while no HTTP status comes back. The
 * resulting code is stored for the element's events and, if the watch is connected, published on
 * the server-code stream. Otherwise, or on any failure, finishAnalyticsUpload pops the head and
 * starts the next element, so the queue head is always the element being uploaded.
 */
package com.samsung.heartwiseVcr.data.sync;

import android.util.Pair;

import com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName;
import com.samsung.heartwiseVcr.data.model.Authentication;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsElement;
import com.samsung.heartwiseVcr.data.network.HttpConstants;
import com.samsung.heartwiseVcr.data.network.HttpDataManager;
import com.samsung.heartwiseVcr.data.network.request.analytics.AnalyticsConverter;
import com.samsung.heartwiseVcr.data.network.request.analytics.AnalyticsElementRequest;
import com.samsung.heartwiseVcr.data.network.request.analytics.AnalyticsEventRequest;
import com.samsung.heartwiseVcr.data.network.request.analytics.AnalyticsRequest;
import com.samsung.heartwiseVcr.data.network.response.AnalyticsResponse;
import com.samsung.heartwiseVcr.data.publisher.BluetoothPublisher;
import com.samsung.heartwiseVcr.data.resource.AnalyticsResource;
import com.samsung.heartwiseVcr.utils.MobileAnalyticsUtil;
import com.samsung.heartwiseVcr.utils.NetworkUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public class AnalyticsSyncManager extends SyncManager {

    /**
     * Created lazily by getInstance, which is not synchronized, so callers share this one instance
     * and its queue.
     */
    private static AnalyticsSyncManager sInstance = null;
    /**
     * Counts failed attempts of the current post; it is reset to zero on success and when retrying
     * stops, so each element starts with a fresh count.
     */
    private int mHttpRetries = 0;
    /**
     * Kept so that a new post disposes the subscription of the previous one, and a late response
     * cannot update state twice.
     */
    private Disposable mHttpDisposable;

    /**
     * Emitting an element here is what starts its upload, through the subscriber set up in
     * observeAnalyticsEvents.
     */
    private BehaviorSubject<AnalyticsElement> mSyncToServerPublisher = BehaviorSubject.create();

    /**
     * Carries the stored server code with the ids of the events it applies to, and is only fed
     * when the watch is connected.
     */
    private BehaviorSubject<Pair<Integer, List<String>>> mServerCodePublisher = BehaviorSubject.create();

    //All AnalyticsElements (aiApp and aiEvent) that are unsynced are saved here and uploaded one at a time
    private Queue<AnalyticsElement> mAnalyticsElements = new LinkedList<>();

    private AnalyticsSyncManager() {
        super();
        // Subscribing here runs once, because the constructor is only reached through the
        // singleton, so each emitted element is handled by exactly one subscriber.
        observeAnalyticsEvents();
    }

    public static AnalyticsSyncManager getInstance() {
        if(sInstance == null) {
            sInstance = new AnalyticsSyncManager();
        }
        return sInstance;
    }

    @Override
    protected void onSyncDone() {
        Logger.debug(getTag() + "onSyncDone SyncWork during " + DataSyncManager.getSyncJobType());
        // Ends the overall analytics_sync entry in DataSyncManager once this manager reports its
        // work done.
        DataSyncManager.getInstance().removeSyncWork("analytics_sync","");
    }

    void syncToServer() {
        Logger.info("Time to do server sync of analytics events");
        // Stays open until uploadAnalyticsElement finds the queue empty and removes it.
        addSyncWork("analyticsSyncStart");
        AnalyticsResource.getInstance().getUnsyncedAnalyticsElements()
                .subscribe(analyticsElements -> {
                    // If no elements come back and the queue is empty, uploadAnalyticsElement
                    // still runs and ends the sync work.
                    // only start uploading if the queue was empty before, otherwise an upload is
                    // already running and the queued elements, still unsynced, came back again
                    if (mAnalyticsElements.isEmpty()) {
                        mAnalyticsElements.addAll(analyticsElements);
                        uploadAnalyticsElement();
                    }
                }, error -> Logger.error("resource", error));
    }

    private void uploadAnalyticsElement() {
        if (mAnalyticsElements.isEmpty()) {
            removeSyncWork("analyticsSyncStart", "");
            return;
        }
        // peek rather than poll: the head stays in the queue until finishAnalyticsUpload removes
        // it, so a non-empty queue means an upload is in progress.
        AnalyticsElement element = mAnalyticsElements.peek();
        addSyncWork("analytics_" + element.getId());
        mSyncToServerPublisher.onNext(element);
    }

    private void observeAnalyticsEvents() {
        getSyncToServerStream()
                .subscribe(analyticsElement -> {
                    String id = analyticsElement.getId();
                    Logger.debug(getTag() + "handleSyncToServer elementId " + id);
                    // A null authentication, or a timeout error, still finishes the element so the
                    // queue moves on instead of stalling.
                    getAuthenticationAndWearableWithTimeout()
                            .subscribe(authenticationAndWearable -> {
                                if (authenticationAndWearable.first == null) {
                                    Logger.debug(getTag() + "SyncWork" + " getAuthenticationAndWearableWithTimeout no needed info");
                                    finishAnalyticsUpload(id,"notAuthenticatedOrActivated");
                                    return;
                                }

                                AnalyticsRequest request = AnalyticsConverter.convertToAnalyticsRequest(analyticsElement);

                                postAnalytics(authenticationAndWearable.first, authenticationAndWearable.second, request);
                            }, error -> {
                                Logger.debug(getTag() + "SyncWork getAuthenticationAndWearableWithTimeout", error);
                                finishAnalyticsUpload(id,"uploadStreamsTimeout");
                            });
                }, error -> Logger.error(getTag() + "observeAnalyticsEvents", error));
    }

    private void postAnalytics(Authentication authentication, Wearable wearable, AnalyticsRequest analyticsRequest) {
        Single<AnalyticsResponse> single = HttpDataManager.getInstance()
                .postAnalytics(authentication, wearable.getRemoteUuid(), analyticsRequest);

        // Collects the ids of every event in every element of the request; they are the keys for
        // storing the server code and for reporting errors.
        List<AnalyticsElementRequest> elements = analyticsRequest.getAnalyticsData().getAnalyticsApp().getElements();
        List<String> eventIdList = new ArrayList<>();
        for (AnalyticsElementRequest element: elements) {
            for (AnalyticsEventRequest event: element.getAnalyticsEvents()) {
                eventIdList.add(event.getId());
            }
        }

        // Retries call this method again, so disposing here also drops the subscription of the
        // failed attempt.
        if (mHttpDisposable != null) {
            mHttpDisposable.dispose();
        }

        mHttpDisposable = single.subscribe(analyticsResponse -> {
                    mHttpRetries = 0;
                    updateEventServerCodeAndSyncStatusIf(HttpConstants.HTTP_SUCCESS, eventIdList);
                },
                error -> {
            int httpCode = NetworkUtil.getHttpCode(error);
            if (httpCode != NetworkUtil.NO_INTERNET) {
                Logger.debug(getTag() + "SyncWork" + " sendAnalyticsRequest", error);
            }
            mHttpRetries++;
            // retry after a delay when no HTTP status was received
            if (httpCode < HttpConstants.HTTP_SUCCESS && mHttpRetries < HttpConstants.RETRY_COUNTS) {
                Observable.timer(HttpConstants.RETRY_DELAY, TimeUnit.SECONDS)
                        .subscribe(o -> postAnalytics(authentication, wearable, analyticsRequest),
                                rError -> Logger.error("encountered retryError ", rError)
                        );
            } else {
                String msg = getTag() + "http upload failed code " + httpCode;
                Logger.debug("SyncWork " + msg);
                mHttpRetries = 0;
                // The first event id stands in as the key for the sync work error.
                recordSyncWorkError("analytics_" + eventIdList.get(0), msg);
                MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_WEARABLE_ANALYTICS_SERVER_SYNC_ERROR,
                        "Error", String.valueOf(httpCode));
                // The failure code is stored for the events just like a success code, so the same
                // update and publish path ends the upload.
                updateEventServerCodeAndSyncStatusIf(httpCode, eventIdList);
            }
        });
    }

    //Stores the server code for the uploaded events and publishes it if the watch is connected
    private void updateEventServerCodeAndSyncStatusIf(int serverCode, List<String> eventIdList) {
        AnalyticsResource.getInstance()
                .updateEventServerCodeAndSyncStatusIf(eventIdList, serverCode)
                .subscribe(listStoreResponse -> {
                    Logger.debug("SyncWork updateEventServerCodeAndSyncStatusIf success eventIdList.size " + eventIdList.size());
                    // take(1) reads only the current connection state, so the decision is made
                    // once per upload.
                    BluetoothPublisher.getInstance()
                            .getBtSessionStatus()
                            .take(1)
                            .subscribe(isConnected -> {
                                if (isConnected) {
                                    // The upload is not finished here; it stays open until
                                    // finishAnalyticsUpload is called from outside this class.
                                    publishServerCode(serverCode, eventIdList);
                                } else {
                                    Logger.debug("SyncWork updateEventServerCodeAndSyncStatusIf watch is not connected");
                                    //watch is not connected just finish the sync since if event is not deleted on watch
                                    //no risk of duplication
                                    finishAnalyticsUpload(eventIdList.get(0), "");
                                }
                    }, error -> {
                        Logger.warning("updateEventServerCodeAndSyncStatusIf getBtSessionStatus" , error);
                        finishAnalyticsUpload(eventIdList.get(0), error.getMessage());
                    });
        }, error -> {
            Logger.warning("updateEventServerCodeAndSyncStatusIf", error);
            finishAnalyticsUpload(eventIdList.get(0), error.getMessage());
        });
    }

    public void finishAnalyticsUpload(String analyticsElementId, String error) {
        removeSyncWork("analytics_" + analyticsElementId, error);
        // LinkedList.remove throws NoSuchElementException on an empty queue, so this must only be
        // called while an element is in flight.
        mAnalyticsElements.remove();
        uploadAnalyticsElement();
    }
    //*********** streams ***********//

    private Observable<AnalyticsElement> getSyncToServerStream() {
        // hide returns a plain Observable, so code holding the stream cannot emit into the
        // subject.
        return mSyncToServerPublisher.hide();
    }

    /**
     * Being a BehaviorSubject, a new subscriber receives the latest pair at once, then later ones.
     */
    public Observable<Pair<Integer, List<String>>> getServerCodeStream() {
        return mServerCodePublisher.hide();
    }

    public void publishServerCode(int serverCode, List<String> eventIdList){
        mServerCodePublisher.onNext(new Pair<>(serverCode, eventIdList));
    }
}
