/*
 * Wraps a key-value DAO so that inserts, lookups and deletes by key run on the io scheduler and
 * return StoreResponse results.
 */
package com.samsung.heartwiseVcr.data.store;

import com.samsung.heartwiseVcr.data.db.KeyValueDao;
import com.samsung.heartwiseVcr.data.model.KeyValue;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class KeyValueStore extends ResourceStore<KeyValueDao> {

    public KeyValueStore(KeyValueDao dao) {
        super(dao);
    }

    public Single<StoreResponse<String>> insert(KeyValue keyValue) {
        return Single.create((SingleOnSubscribe<StoreResponse<String>>) emitter ->
                handleInsert(keyValue, emitter)).subscribeOn(Schedulers.io());
    }

    private void handleInsert(KeyValue keyValue,
                              SingleEmitter<StoreResponse<String>> insertEmitter) {
        KeyValueDao dao = getDao();
        if (dao.insert(keyValue) == -1) {
            insertEmitter.onSuccess(StoreResponse.error(new Throwable("KeyValue insert failed!")));
        } else {
            // The create response carries just the stored value, not the KeyValue object.
            insertEmitter.onSuccess(StoreResponse.create(keyValue.getValue()));
        }
    }

    public Single<StoreResponse<String>> getByKey(String key) {
        // The DAO result is wrapped as success without a check, so a lookup always reaches the
        // subscriber as a success holding whatever getByKey returned.
        return Single.create((SingleOnSubscribe<StoreResponse<String>>) emitter ->
                emitter.onSuccess(StoreResponse.success(getDao().getByKey(key))))
                .subscribeOn(Schedulers.io());
    }

    public Single<StoreResponse<Integer>> deleteByKey(String key) {
        // Success holds the delete count; deleting 0 rows is still a success.
        return Single.create((SingleOnSubscribe<StoreResponse<Integer>>) emitter ->
                emitter.onSuccess(StoreResponse.success(getDao().deleteByKey(key))))
                .subscribeOn(Schedulers.io());
    }

}
