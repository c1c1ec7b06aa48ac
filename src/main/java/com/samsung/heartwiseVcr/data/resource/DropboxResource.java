/*
 * Singleton over DropboxStore that builds DropboxElement records from a phone status, a watch
 * status and a comment, and exposes reads and deletes of the stored elements. The static
 * insertDropboxElement first waits for the authentication and wearable pair from SyncManager. It
 * then builds the element with the trial id and the wearable value and writes it through the
 * private insert. Write results are only logged or raised; callers get nothing back.
 */
package com.samsung.heartwiseVcr.data.resource;

import android.text.TextUtils;

import com.samsung.heartwiseVcr.data.db.DropboxDao;
import com.samsung.heartwiseVcr.data.db.HWDao;
import com.samsung.heartwiseVcr.data.model.dropbox.DropboxElement;
import com.samsung.heartwiseVcr.data.store.DropboxStore;
import com.samsung.heartwiseVcr.data.store.StoreResponse;
import com.samsung.heartwiseVcr.data.sync.SyncManager;
import com.samsung.heartwiseVcr.utils.DropboxUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Single;

import java.util.List;

public class DropboxResource extends HWResource<DropboxStore> {
    private static DropboxResource sInstance;


    public static DropboxResource getInstance() {
        if (sInstance == null) {
            sInstance = new DropboxResource();
        }
        return sInstance;
    }

    private DropboxResource() {
        Logger.check();
    }

    @Override
    protected void unpairFromWearable() {

    }

    /**
     * Returns the store's Single for the caller to subscribe to; the delete methods below pass
     * through the same way.
     */
    public Single<List<DropboxElement>> getDropboxElements() {
        return getStore().getDropboxElements();
    }

    public Single<StoreResponse<Integer>> deleteAllDropboxElements() {
        return getStore().deleteAllDropboxElements();
    }

    public Single<StoreResponse<Integer>> deleteSingleDropboxElement(DropboxElement dropboxElement) {
        return getStore().deleteSingleDropboxElement(dropboxElement);
    }

    /**
     * Static so callers need no instance; the write still goes through getInstance, which creates
     * the singleton on first use.
     */
    public static void insertDropboxElement(String phoneStatus, String watchStatus, String dropboxComment) {
        SyncManager.getAuthenticationAndWearableWithTimeout()
                .subscribe(
                data -> {
                    // Without authentication there is no trial id, so the element is dropped with
                    // only a debug log.
                    if (data.first == null) {
                        Logger.debug("insertDropboxElement Authentication information unavailable");
                        return;
                    }
                    // A null or empty comment is dropped as well; this check runs only after the
                    // authentication wait has finished.
                    if (TextUtils.isEmpty(dropboxComment)) {
                        Logger.debug("insertDropboxElement empty message '" + dropboxComment + "'");
                        return;
                    }
                    DropboxElement newDropboxElement = DropboxUtil
                            .constructDropboxElement(data.first.getTrialId(), data.second,
                                    phoneStatus, watchStatus, dropboxComment);
                    getInstance().insert(newDropboxElement);
                },
                error -> {
                    // Any error from the authentication wait is only logged, and no element is
                    // stored.
                    Logger.error("insertDropboxElement", error);
                });
    }

    private void insert(DropboxElement dropboxElement) {
        getStore().insert(dropboxElement)
                .subscribe(
                        insertResponse -> {
                            StoreResponse.Result transactionResult = insertResponse.getResult();
                            // CREATE and UPDATE are only logged; ERROR and any unknown result are
                            // raised as IllegalStateException from inside the success handler.
                            switch (transactionResult) {
                                case CREATE:
                                    Logger.info("Dropbox transactionResult CREATE");
                                    break;
                                case UPDATE:
                                    Logger.info("Dropbox transactionResult UPDATE");
                                    break;
                                case ERROR:
                                    throw new IllegalStateException("Error returned insertResponse " + insertResponse.getError());
                                default:
                                    throw new IllegalStateException("Unrecognized transactionResult " + transactionResult);
                            }
                        }, error -> {
                            Logger.debug("Error inserting dropbox", error);
                        }
                );
    }

    @Override
    protected void setDao(HWDao dao) {
        // The dao must be a DropboxDao, or this cast throws ClassCastException.
        setStore(new DropboxStore((DropboxDao) dao));
    }
}
