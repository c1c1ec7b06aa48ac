/*
 * Keeps care plans and their watch sync state. Inserts report create or update depending on
 * whether the table was empty, and unsynced plans are read by status. updateSyncStatus sets the
 * status through a DAO call that takes no row key. All work runs on the io scheduler and returns
 * errors inside StoreResponse.
 */
package com.samsung.heartwiseVcr.data.store;

import com.samsung.heartwiseVcr.data.db.CareplanDao;
import com.samsung.heartwiseVcr.data.model.Careplan;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CareplanStore extends ResourceStore<CareplanDao> {

    public CareplanStore(CareplanDao dao) {
        super(dao);
    }

    public Single<StoreResponse<Careplan>> insert(Careplan careplan) {
        return Single.create((SingleOnSubscribe<StoreResponse<Careplan>>) emitter ->
                handleInsert(careplan, emitter)).subscribeOn(Schedulers.io());
    }

    private void handleInsert(Careplan careplan,
                              SingleEmitter<StoreResponse<Careplan>> insertEmitter) {
        CareplanDao dao = getDao();
        // Table emptiness, not the careplan's own key, decides create versus update: any existing
        // row makes this an update, and the check runs before the write.
        boolean isInsert = dao.getAll().size() == 0;
        if (dao.insertOrUpdate(careplan) == -1) {
            insertEmitter.onSuccess(StoreResponse.error(new Throwable("Careplan insert failed!")));
        } else if (isInsert) {
            insertEmitter.onSuccess(StoreResponse.create(careplan));
        } else {
            insertEmitter.onSuccess(StoreResponse.update(careplan));
        }
    }

    public Single<StoreResponse<List<Careplan>>> getUnsyncedItems() {
        return Single.create((SingleOnSubscribe<StoreResponse<List<Careplan>>>) emitter -> {
            // Selects by UNSYNCED_TO_WATCH; an empty result is still a success with an empty list.
            List<Careplan> careplanList = getDao().getAllUnsynced(SyncStatus.UNSYNCED_TO_WATCH);
            Logger.debug("SyncWork getUnsyncedItems careplans " + careplanList);
            emitter.onSuccess(StoreResponse.success(careplanList));
        }).subscribeOn(Schedulers.io());
    }

    public Single<StoreResponse<String>> updateSyncStatus(SyncStatus syncStatus) {
        return Single.create((SingleOnSubscribe<StoreResponse<String>>) emitter -> {
            CareplanDao dao = getDao();
            if (dao.updateSyncStatus(syncStatus) == -1) {
                emitter.onSuccess(StoreResponse.error(new Throwable("Careplan update failed!")));
            } else {
                // Success is signalled by an update response with an empty string as its data.
                emitter.onSuccess(StoreResponse.update(""));
            }
        }).subscribeOn(Schedulers.io());
    }

}
