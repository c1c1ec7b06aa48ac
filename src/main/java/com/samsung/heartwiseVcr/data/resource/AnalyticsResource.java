/*
 * Singleton access point to the analytics store that saves AnalyticsElement records and reports
 * the ids of their events to AnalyticsSyncManager as synced with the phone. The remaining methods
 * hand sync-status reads and updates straight to the store and return its Single for the caller to
 * subscribe to. Unpairing from a wearable does nothing for analytics.
 */
package com.samsung.heartwiseVcr.data.resource;

import com.samsung.heartwiseVcr.data.bluetooth.BleSyncStatus;
import com.samsung.heartwiseVcr.data.db.AnalyticsDao;
import com.samsung.heartwiseVcr.data.db.HWDao;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsElement;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsEvent;
import com.samsung.heartwiseVcr.data.store.AnalyticsStore;
import com.samsung.heartwiseVcr.data.store.StoreResponse;
import com.samsung.heartwiseVcr.data.sync.AnalyticsSyncManager;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Single;

import java.util.LinkedList;
import java.util.List;

public class AnalyticsResource extends HWResource<AnalyticsStore> {
    private static AnalyticsResource sInstance;

    public static AnalyticsResource getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsResource();
        }
        return sInstance;
    }

    @Override
    protected void unpairFromWearable() {

    }

    /**
     * Fire-and-forget: the store write is subscribed here, its result is handled in
     * handleInsertResponse, and an error from the Single is only logged, so the caller learns
     * nothing of the outcome.
     */
    public void insert(AnalyticsElement element) {
        getStore().insert(element).subscribe(
                this::handleInsertResponse, error -> Logger.error("insert AnalyticsResource", error)
        );
    }

    private void handleInsertResponse(StoreResponse<AnalyticsElement> insertResponse) {
        StoreResponse.Result transactionResult = insertResponse.getResult();
        // CREATE and UPDATE share one path. Every event inside the stored element gives its id,
        // and those ids are published with the SYNCED_WITH_PHONE code. For example, an element
        // with three events yields a three-id list in the order of getAnalyticsEvents.
        switch (transactionResult) {
            case CREATE:
            case UPDATE:
                // Relies on getData and its event list being non-null for these results; an empty
                // list still publishes, with no ids.
                List<AnalyticsEvent> analyticsEvents = insertResponse.getData().getAnalyticsEvents();
                Logger.debug("AnalyticsResource handleInsertResponse transactionResult " + transactionResult
                        + " analyticsEvents.size = " + analyticsEvents.size());
                List<String> eventIds = new LinkedList<>();
                for (AnalyticsEvent analyticsEvent : analyticsEvents) {
                    eventIds.add(analyticsEvent.getId());
                }
                AnalyticsSyncManager.getInstance().publishServerCode(BleSyncStatus.SYNCED_WITH_PHONE.getValue(), eventIds);
                break;
            // ERROR and any other result only log, so nothing is reported to AnalyticsSyncManager.
            case ERROR:
                Logger.error("AnalyticsResource handleInsertResponse", insertResponse.getError());
                break;
            default:
                Logger.error("AnalyticsResource Unrecognized transactionResult: " + transactionResult);
                break;
        }
    }

    @Override
    protected void setDao(HWDao dao) {
        // The dao must be an AnalyticsDao, or this cast throws ClassCastException.
        setStore(new AnalyticsStore((AnalyticsDao) dao));
    }

    /**
     * Passes the ids and server code through unchanged; the store applies whatever condition the
     * If suffix refers to.
     */
    public Single<StoreResponse<List<String>>> updateEventServerCodeAndSyncStatusIf(List<String> eventIds, int serverCode) {
        return getStore().updateEventServerCodeAndSyncStatusIf(eventIds, serverCode);
    }

    public Single<StoreResponse<List<String>>> updateSyncStatus(List<String> eventIds, SyncStatus newSyncStatus) {
        return getStore().updateEventsSyncStatus(eventIds, newSyncStatus);
    }

    public Single<List<AnalyticsElement>> getUnsyncedAnalyticsElements() {
        return getStore().getUnsyncedAnalyticsElements();
    }

}
