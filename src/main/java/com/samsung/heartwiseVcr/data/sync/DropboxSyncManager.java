/*
 * Uploads locally stored Dropbox elements to the server one at a time. syncToServer loads the
 * stored elements into unsyncedDropboxQueue, and syncNextElementInDropboxQueue fetches
 * authentication and sends the head of the queue. Every upload outcome, success or failure, goes
 * through onFinishDropboxUpload, which drops the head and either starts the next element or ends
 * the run. Each run registers the "dropboxSyncStart" work item first, and every exit path ends
 * with removeSyncWork for that key, with an empty message on success.
 */
package com.samsung.heartwiseVcr.data.sync;

import android.text.TextUtils;

import com.samsung.heartwiseVcr.data.model.dropbox.DropboxElement;
import com.samsung.heartwiseVcr.data.network.HttpDataManager;
import com.samsung.heartwiseVcr.data.network.request.dropbox.DropboxConverter;
import com.samsung.heartwiseVcr.data.network.request.dropbox.DropboxElementRequest;
import com.samsung.heartwiseVcr.data.network.response.DropboxResponse;
import com.samsung.heartwiseVcr.data.resource.DropboxResource;
import com.samsung.heartwiseVcr.utils.NetworkUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Single;

import java.util.LinkedList;
import java.util.Queue;

public class DropboxSyncManager extends SyncManager {

    //region constants, members, create
    private static DropboxSyncManager sInstance;
    /**
     * Elements still to upload in the current run; the head is the element in flight and is
     * removed only after its attempt finishes, so the peek in syncNextElementInDropboxQueue and
     * the remove in onFinishDropboxUpload refer to the same element.
     */
    private final Queue<DropboxElement> unsyncedDropboxQueue;


    private DropboxSyncManager() {
        Logger.check();
        unsyncedDropboxQueue = new LinkedList<>();
    }


    /**
     * Tells DataSyncManager this part of the sync is finished by removing its "dropbox_sync" work
     * item.
     */
    @Override
    protected void onSyncDone() {
        Logger.debug(getTag() + "onSyncDone SyncWork during " + DataSyncManager.getSyncJobType());

        DataSyncManager.getInstance().removeSyncWork("dropbox_sync", "");
    }


    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static DropboxSyncManager getInstance() {
        if (sInstance == null) {
            sInstance = new DropboxSyncManager();
        }
        return sInstance;
    }
    //endregion


    public void syncToServer() {
        Logger.check();

        // Registered before the asynchronous load, so even an empty store has a matching removal
        // below.
        addSyncWork("dropboxSyncStart");

        DropboxResource.getInstance().getDropboxElements()
                .subscribe(dropboxElements -> {

                    // An empty store ends the run at once and leaves the queue untouched.
                    if (dropboxElements.isEmpty()) {
                        Logger.debug(getTag() + "syncToServer dropboxElements is empty, nothing to sync");
                        removeSyncWork("dropboxSyncStart", "");
                        return;
                    }
                    Logger.debug(getTag() + "syncToServer replacing " + unsyncedDropboxQueue.size() + " elements in the queue with " + dropboxElements.size() + " elements ");
                    // Clearing first replaces leftovers from an earlier run rather than appending,
                    // so an element still in the store is not queued twice.
                    unsyncedDropboxQueue.clear();
                    unsyncedDropboxQueue.addAll(dropboxElements);
                    syncNextElementInDropboxQueue();

                }, throwable -> {
                    Logger.warning(getTag() + "syncToServer", throwable);
                    removeSyncWork("dropboxSyncStart", throwable.getMessage());
                });
    }


    /**
     * Authentication is fetched again for every element. A missing authentication, an empty trial
     * id, an empty access token or an empty queue ends the run without removing anything from the
     * queue.
     */
    private void syncNextElementInDropboxQueue() {
        getAuthenticationAndWearableWithTimeout()
                .subscribe(authenticationAndWearable -> {

                    if (authenticationAndWearable.first == null) {
                        Logger.error("syncNextElementInDropboxQueue authenticationAndWearable.first is null");
                        removeSyncWork("dropboxSyncStart", "authenticationAndWearable.first is null");
                        return;
                    }
                    String trialId = authenticationAndWearable.first.getTrialId();

                    if (TextUtils.isEmpty(trialId)) {
                        Logger.error("syncNextElementInDropboxQueue authenticationAndWearable trialId is empty");
                        removeSyncWork("dropboxSyncStart", "syncNextElementInDropboxQueue authenticationAndWearable trialId is empty");
                        return;
                    }

                    String accessToken = authenticationAndWearable.first.getAccessToken();

                    if (TextUtils.isEmpty(accessToken)) {
                        Logger.error("syncNextElementInDropboxQueue authenticationAndWearable accessToken is empty");
                        removeSyncWork("dropboxSyncStart", "syncNextElementInDropboxQueue authenticationAndWearable accessToken is empty");
                        return;
                    }

                    DropboxElement element = unsyncedDropboxQueue.peek();
                    if (element == null) {
                        Logger.error("syncNextElementInDropboxQueue unsyncedDropboxQueue is empty");
                        removeSyncWork("dropboxSyncStart", "syncNextElementInDropboxQueue unsyncedDropboxQueue is empty");
                        return;
                    }

                    // An element stored without a trial id takes the one from the current
                    // authentication, so it matches the trial id passed to putDropboxElement.
                    if (TextUtils.isEmpty(element.getTrialId())) {
                        Logger.error("Set empty dropboxElement trialId to '" + trialId + "'");
                        element.setTrialId(trialId);
                    }
                    DropboxElementRequest request = DropboxConverter.convertToDropboxElementRequest(element);

                    Single<DropboxResponse> single = HttpDataManager.getInstance()
                            .putDropboxElement(accessToken, trialId, request);

                    single.subscribe(dropboxResponse -> {
                                Logger.info("Dropbox sync request successful with response " + dropboxResponse);
                                // The local copy is deleted only after the server accepted it; a
                                // failed delete still advances the queue and leaves the element
                                // stored.
                                DropboxResource
                                        .getInstance().deleteSingleDropboxElement(element)
                                        .subscribe(o -> {
                                            Logger.info("Dropbox data deleted from db");
                                            onFinishDropboxUpload();
                                        }, throwable -> {
                                            Logger.warning("deleteSingleDropboxElement", throwable);
                                            onFinishDropboxUpload();
                                        });
                            }
                            , throwable -> {
                                // A failed upload still advances the queue, but since only success
                                // deletes, the element stays in the store for a later run.
                                if (NetworkUtil.getHttpCode(throwable) != NetworkUtil.NO_INTERNET) {
                                    Logger.warning("deleteSingleDropboxElement dropboxResponse", throwable);
                                }
                                onFinishDropboxUpload();
                            });
                }, throwable -> {
                    Logger.warning("syncDropboxElements", throwable);
                    removeSyncWork("dropboxSyncStart", throwable.getMessage());
                });
    }


    /**
     * Removes the head and then ends the run or uploads the next element. With three queued
     * elements, the first call leaves two and sends the next, and the third call empties the queue
     * and removes "dropboxSyncStart". An empty queue on entry ends the run with an error message
     * instead of letting remove() throw.
     */
    private void onFinishDropboxUpload() {
        Logger.debug("onFinishDropboxUpload unsyncedDropboxQueue size = " + unsyncedDropboxQueue.size());

        if (unsyncedDropboxQueue.isEmpty()) {
            Logger.error("onFinishDropboxUpload is unexpectedly called when queue is empty");
            removeSyncWork("dropboxSyncStart", "onFinishDropboxUpload is unexpectedly called when queue is empty");
            return;
        }
        unsyncedDropboxQueue.remove();

        if (unsyncedDropboxQueue.isEmpty()) {
            removeSyncWork("dropboxSyncStart", "");
        } else {
            syncNextElementInDropboxQueue();
        }
    }
}
