/*
 * Singleton that stores care plans and hands them to the watch one at a time through a replaying
 * stream. A successful insert asks DataSyncManager for a watch-only sync instead of publishing
 * directly. syncToWatch registers a careplan_sync work item, loads the unsynced care plans, and
 * either publishes the first one or, when there is none or the load fails, removes the work item
 * again. Unpairing from a wearable marks stored care plans UNSYNCED_TO_WATCH.
 */
package com.samsung.heartwiseVcr.data.resource;

import com.samsung.heartwiseVcr.data.db.CareplanDao;
import com.samsung.heartwiseVcr.data.db.HWDao;
import com.samsung.heartwiseVcr.data.model.Careplan;
import com.samsung.heartwiseVcr.data.store.CareplanStore;
import com.samsung.heartwiseVcr.data.store.StoreResponse;
import com.samsung.heartwiseVcr.data.sync.DataSyncManager;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

public class CareplanResource extends HWResource<CareplanStore> {
    private static CareplanResource sInstance;
    /**
     * Holds the care plan most recently picked for the watch; a new subscriber immediately
     * receives that last one.
     */
    private BehaviorSubject<Careplan> mCareplanPublisher = BehaviorSubject.create();

    public static CareplanResource getInstance() {
        if (sInstance == null) {
            sInstance = new CareplanResource();
        }
        return sInstance;
    }

    @Override
    protected void unpairFromWearable() {
        // The outcome is only logged; a failure does not interrupt unpairing.
        getStore().updateSyncStatus(SyncStatus.UNSYNCED_TO_WATCH)
                .subscribe(result -> Logger.debug("updateSyncStatus success"), error -> Logger.warning("updateSyncStatus resource error", error));
    }

    public void insert(Careplan careplan) {
        getStore().insert(careplan).subscribe(
                this::handleInsertResponse, error -> Logger.error("CareplanResource insert", error)
        );
    }

    private void handleInsertResponse(StoreResponse<Careplan> insertResponse) {
        StoreResponse.Result transactionResult = insertResponse.getResult();
        Logger.debug("handleInsertResponse transactionResult " + transactionResult);
        switch (transactionResult) {
            case CREATE:
            case UPDATE:
                // Storing a care plan does not publish it; the watch sync started here is left to
                // pick it up from the unsynced items.
                DataSyncManager.getInstance().tryToSyncOnlyToWatch(false);
                break;
            case ERROR:
                Logger.error("CareplanResource insertResponse ", insertResponse.getError());
                break;
            default:
                Logger.error("CareplanResource Unrecognized transactionResult: " + transactionResult);
                break;
        }
    }

    public void syncToWatch() {
        // Registered before the query so the work is tracked while the read runs; every branch
        // that publishes nothing removes it, while the publish branch leaves it registered.
        DataSyncManager.getInstance().addSyncWork("careplan_sync");

        // Results are handled on the Android main thread, so care plan stream subscribers are
        // called there as well.
        getStore().getUnsyncedItems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                itemResponse -> {
                    List<Careplan> carePlans = itemResponse.getData();
                    Logger.debug("SyncWork syncToWatch careplans " + carePlans);
                    // A non-SUCCESS result, a null list and an empty list all mean nothing to
                    // send; the empty string stands where the error branch passes the exception's
                    // message.
                    if (itemResponse.getResult() != StoreResponse.Result.SUCCESS || carePlans == null || carePlans.size() <= 0) {
                        DataSyncManager.getInstance().removeSyncWork("careplan_sync", "");
                    } else {
                        Logger.debug("SyncWork syncToWatch careplans.size " + carePlans.size());
                        //Careplans are send one at a time to the watch. The next time syncToWatch is called the next one will be served
                        mCareplanPublisher.onNext(carePlans.get(0));
                    }
                }, error -> {
                    Logger.warning("resource", error);
                    // getMessage() can be null for an exception created without a message.
                    DataSyncManager.getInstance().removeSyncWork("careplan_sync", error.getMessage());
                });
    }

    public Single<StoreResponse<String>> updateSyncStatus(SyncStatus newSyncStatus) {
        return getStore().updateSyncStatus(newSyncStatus);
    }

    public Observable<Careplan> getCareplanStream() {
        return mCareplanPublisher.hide();
    }

    @Override
    protected void setDao(HWDao dao) {
        // The dao must be a CareplanDao, or this cast throws ClassCastException.
        setStore(new CareplanStore((CareplanDao) dao));
    }
}
