/*
 * Exposes reading, deleting and upserting wearables through the DAO, each as a Single run on the
 * io scheduler whose outcome, failure included, arrives through onSuccess as a StoreResponse.
 */
package com.samsung.heartwiseVcr.data.store;

import com.samsung.heartwiseVcr.data.db.WearableDao;
import com.samsung.heartwiseVcr.data.model.Wearable;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class WearableStore extends ResourceStore<WearableDao> {
    public WearableStore(WearableDao dao) {
        super(dao);
    }

    public Single<StoreResponse<List<Wearable>>> getAll() {
        return Single.<StoreResponse<List<Wearable>>>create(emitter -> {
            List<Wearable> wearables = getDao().getAll();
            // A null from the DAO is replaced by an empty list so subscribers never receive null
            // data.
            if (wearables == null) {
                emitter.onSuccess(StoreResponse.success(new ArrayList<>()));
                return;
            }
            emitter.onSuccess(StoreResponse.success(wearables));
        }).subscribeOn(Schedulers.io());
    }
    public Single<StoreResponse<Integer>> deleteAll() {
        return Single.<StoreResponse<Integer>>create(emitter -> {
            int deleted = getDao().deleteAll();
            // The payload is the deleted row count returned by the DAO; zero still reports
            // SUCCESS.
            emitter.onSuccess(StoreResponse.success(deleted));
        }).subscribeOn(Schedulers.io());
    }

    public Single<StoreResponse<Wearable>> insertOrUpdate(Wearable wearable) {
        return Single.<StoreResponse<Wearable>>create(emitter -> {
            WearableDao wearableDao = getDao();
            // Existence by device id is checked before the write, so a new device reports CREATE
            // and a known one UPDATE; checking afterwards would always report UPDATE.
            boolean isInsert = wearableDao.getByDeviceId(wearable.getDeviceId()) == null;
            long insertOrUpdateResult = wearableDao.insertOrUpdate(wearable);

            if (insertOrUpdateResult == -1) {
                emitter.onSuccess(StoreResponse.error(new Throwable("Wearable insert failed!")));
                return;
            }
            if (isInsert) {
                emitter.onSuccess(StoreResponse.create(wearable));
                return;
            }
            emitter.onSuccess(StoreResponse.update(wearable));
        }).subscribeOn(Schedulers.io());
    }
}
