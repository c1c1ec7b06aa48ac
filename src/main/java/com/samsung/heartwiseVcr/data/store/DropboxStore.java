/*
 * Queues dropbox elements in the database and lets callers list them, delete one or all, or add
 * more, each on the io scheduler. Reads emit the raw list, while writes and deletes wrap their
 * outcome in StoreResponse.
 */
package com.samsung.heartwiseVcr.data.store;

import com.samsung.heartwiseVcr.data.db.DropboxDao;
import com.samsung.heartwiseVcr.data.model.dropbox.DropboxElement;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DropboxStore extends ResourceStore<DropboxDao> {

    public DropboxStore(DropboxDao dao) {
        super(dao);
    }

    /**
     * Unlike the other methods, this emits the DAO list directly, without a StoreResponse wrapper.
     */
    public Single<List<DropboxElement>> getDropboxElements() {
        return Single.create((SingleOnSubscribe<List<DropboxElement>>) emitter ->
                emitter.onSuccess(getDao().getDropboxElements()))
                .subscribeOn(Schedulers.io());
    }

    public Single<StoreResponse<Integer>> deleteAllDropboxElements() {
        return Single.create((SingleOnSubscribe<StoreResponse<Integer>>) emitter -> {
            // The delete count is passed through as success even when it is 0, such as on an empty
            // table.
            int deleteCount = getDao().deleteAllDropboxElements();
            emitter.onSuccess(StoreResponse.success(deleteCount));
        }).subscribeOn(Schedulers.io());
    }

    public Single<StoreResponse<Integer>> deleteSingleDropboxElement(DropboxElement dropboxElement) {
        return Single.create((SingleOnSubscribe<StoreResponse<Integer>>) emitter -> {
            // A count of 0 means no matching row was removed; it is still reported as success, so
            // callers must check the number.
            int deleteCount = getDao().deleteDropboxElement(dropboxElement);
            emitter.onSuccess(StoreResponse.success(deleteCount));
        }).subscribeOn(Schedulers.io());
    }

    public Single<StoreResponse<DropboxElement>> insert(DropboxElement dropboxElement) {
        return Single.create((SingleOnSubscribe<StoreResponse<DropboxElement>>) emitter ->
                handleInsert(dropboxElement, emitter)).subscribeOn(Schedulers.io());
    }

    private void handleInsert(DropboxElement dropboxElement,
                              SingleEmitter<StoreResponse<DropboxElement>> insertEmitter) {
        DropboxDao dao = getDao();
        // Plain insert: -1 signals failure, and any other row id gives a create response.
        if (dao.insert(dropboxElement) == -1) {
            insertEmitter.onSuccess(StoreResponse.error(new Throwable("Dropbox payload insert failed")));
        } else {
            insertEmitter.onSuccess(StoreResponse.create(dropboxElement));
        }
    }

}
