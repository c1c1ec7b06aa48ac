/*
 * Handles client configuration in the same way as the care plan store. It offers one
 * insert-or-update path, a query for rows still to be sent to the watch, and a sync status update
 * that is not tied to one row. Work runs on the io scheduler, and failures come back as
 * StoreResponse.error through onSuccess.
 */
package com.samsung.heartwiseVcr.data.store;

import com.samsung.heartwiseVcr.data.db.ClientConfigDao;
import com.samsung.heartwiseVcr.data.model.clientconfig.ClientConfig;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ClientConfigStore extends ResourceStore<ClientConfigDao> {

    public ClientConfigStore(ClientConfigDao dao) {
        super(dao);
    }

    public Single<StoreResponse<ClientConfig>> insert(ClientConfig clientConfig) {
        return Single.create((SingleOnSubscribe<StoreResponse<ClientConfig>>) emitter ->
                handleInsert(clientConfig, emitter)).subscribeOn(Schedulers.io());
    }

    private void handleInsert(ClientConfig clientConfig,
                              SingleEmitter<StoreResponse<ClientConfig>> insertEmitter) {
        ClientConfigDao dao = getDao();
        // Counts rows before writing, so the first config ever stored reports create and every
        // later write, whatever its content, reports update.
        boolean isInsert = dao.getAll().size() == 0;
        // -1 from insertOrUpdate is the only failure signal checked.
        if (dao.insertOrUpdate(clientConfig) == -1) {
            insertEmitter.onSuccess(StoreResponse.error(new Throwable("ClientConfig insert failed!")));
        } else if (isInsert) {
            insertEmitter.onSuccess(StoreResponse.create(clientConfig));
        } else {
            insertEmitter.onSuccess(StoreResponse.update(clientConfig));
        }
    }

    public Single<StoreResponse<List<ClientConfig>>> getUnsyncedItems() {
        return Single.create((SingleOnSubscribe<StoreResponse<List<ClientConfig>>>) emitter -> {
            // Rows are filtered by UNSYNCED_TO_WATCH; the list, even if empty, is wrapped as
            // success.
            List<ClientConfig> clientConfigList = getDao().getAllUnsynced(SyncStatus.UNSYNCED_TO_WATCH);
            emitter.onSuccess(StoreResponse.success(clientConfigList));
        }).subscribeOn(Schedulers.io());
    }

    public Single<StoreResponse<String>> updateSyncStatus(SyncStatus syncStatus) {
        return Single.create((SingleOnSubscribe<StoreResponse<String>>) emitter -> {
            ClientConfigDao dao = getDao();
            // The DAO call carries only the status, not a row key; -1 becomes an error, and
            // anything else becomes an update with empty data.
            if (dao.updateSyncStatus(syncStatus) == -1) {
                emitter.onSuccess(StoreResponse.error(new Throwable("ClientConfig update failed!")));
            } else {
                emitter.onSuccess(StoreResponse.update(""));
            }
        }).subscribeOn(Schedulers.io());
    }

}
