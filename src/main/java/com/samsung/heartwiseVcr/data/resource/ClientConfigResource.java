/*
 * Singleton that stores client configurations and sends them to the watch one per call through a
 * replaying stream. An insert that creates or updates a row asks DataSyncManager for a watch-only
 * sync. syncToWatch opens a clientConfig_sync work item, reads the unsynced configurations and
 * publishes the first one, or closes the work item when nothing can be sent or the read fails.
 * Unpairing from a wearable marks stored configurations UNSYNCED_TO_WATCH.
 */
package com.samsung.heartwiseVcr.data.resource;

import com.samsung.heartwiseVcr.data.db.ClientConfigDao;
import com.samsung.heartwiseVcr.data.db.HWDao;
import com.samsung.heartwiseVcr.data.model.clientconfig.ClientConfig;
import com.samsung.heartwiseVcr.data.store.ClientConfigStore;
import com.samsung.heartwiseVcr.data.store.StoreResponse;
import com.samsung.heartwiseVcr.data.sync.DataSyncManager;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

public class ClientConfigResource extends HWResource<ClientConfigStore> {
    private static ClientConfigResource sInstance;
    /**
     * Replays the last configuration picked for the watch to any new subscriber.
     */
    private BehaviorSubject<ClientConfig> mClientConfigPublisher = BehaviorSubject.create();
    public static ClientConfigResource getInstance() {
        if (sInstance == null) {
            sInstance = new ClientConfigResource();
        }
        return sInstance;
    }

    @Override
    protected void unpairFromWearable() {
        // Goes through the public updateSyncStatus rather than the store directly; success and
        // failure are only logged.
        updateSyncStatus(SyncStatus.UNSYNCED_TO_WATCH)
                .subscribe(result -> Logger.debug("updateSyncStatus success"), error -> Logger.warning("updateSyncStatus resource error", error));
    }

    public void insert(ClientConfig clientConfig) {
        // The store write is subscribed here and handled in handleInsertResponse; an error from
        // the Single is only logged.
        getStore().insert(clientConfig).subscribe(
                this::handleInsertResponse, error -> Logger.error("ClientConfigResource insert", error)
        );
    }

    private void handleInsertResponse(StoreResponse<ClientConfig> insertResponse) {
        StoreResponse.Result transactionResult = insertResponse.getResult();
        Logger.debug("ClientConfigResource handleInsertResponse transactionResult " + transactionResult);
        switch (transactionResult) {
            case CREATE:
            case UPDATE:
                // A new or changed configuration is not published here; the watch sync started by
                // this call is expected to reach it through syncToWatch.
                DataSyncManager.getInstance().tryToSyncOnlyToWatch(false);
                break;
            case ERROR:
                Logger.error("ClientConfigResource handleInsertResponse", insertResponse.getError());
                break;
            default:
                Logger.error("ClientConfigResource Unrecognized transactionResult: " + transactionResult);
                break;
        }
    }

    public void syncToWatch() {
        // Added before the read starts so the work stays tracked until one of the callbacks below
        // settles it.
        DataSyncManager.getInstance().addSyncWork("clientConfig_sync");
        // Callbacks run on the Android main thread, which is also where configuration stream
        // subscribers receive the published value.
        getStore().getUnsyncedItems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                itemResponse -> {
                    List<ClientConfig> clientConfigs = itemResponse.getData();
                    Logger.debug("SyncWork syncToWatch clientConfigs " + clientConfigs);
                    // Non-SUCCESS, null and empty results are all treated as nothing to send and
                    // remove the work item with an empty message.
                    if (itemResponse.getResult() != StoreResponse.Result.SUCCESS || clientConfigs == null || clientConfigs.size() <= 0) {
                        DataSyncManager.getInstance().removeSyncWork("clientConfig_sync", "");
                     } else {
                        Logger.debug("SyncWork syncToWatch clientConfigs.size " + clientConfigs.size());
                        // Only the first unsynced configuration goes out per call: with two
                        // pending, index 0 is published and index 1 is not sent by this call.
                        mClientConfigPublisher.onNext(clientConfigs.get(0));
                    }
                }, error -> {
                    Logger.warning("resource", error);
                    // Closes the work item with the exception's message, which can be null.
                    DataSyncManager.getInstance().removeSyncWork("clientConfig_sync", error.getMessage());
                });
    }

    public Single<StoreResponse<String>> updateSyncStatus(SyncStatus newSyncStatus) {
        return getStore().updateSyncStatus(newSyncStatus);
    }

    public Observable<ClientConfig> getClientConfigStream() {
        return mClientConfigPublisher.hide();
    }

    @Override
    protected void setDao(HWDao dao) {
        // The dao must be a ClientConfigDao, or this cast throws ClassCastException.
        setStore(new ClientConfigStore((ClientConfigDao) dao));
    }
}
