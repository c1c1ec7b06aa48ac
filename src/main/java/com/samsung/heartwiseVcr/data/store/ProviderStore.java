/*
 * Inserts a list of providers through the DAO on the io scheduler and reports the outcome as a
 * StoreResponse. The Single succeeds in both cases, carrying either a CREATE response with the
 * input list or an ERROR response.
 */
package com.samsung.heartwiseVcr.data.store;

import com.samsung.heartwiseVcr.data.db.ProviderDao;
import com.samsung.heartwiseVcr.data.model.Provider;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ProviderStore extends ResourceStore<ProviderDao> {
    public ProviderStore(ProviderDao dao) {
        super(dao);
    }

    public Single<StoreResponse<List<Provider>>> insert(List<Provider> list) {
        return Single.<StoreResponse<List<Provider>>>create(emitter -> handleInsert(list, emitter)).subscribeOn(Schedulers.io());
    }

    private void handleInsert(List<Provider> list, SingleEmitter<StoreResponse<List<Provider>>> emitter) {
        long[] insertResult = getDao().insert(list);


        // Failure is judged only by whether the number of returned row ids matches the input size,
        // not by the id values themselves.
        if (insertResult.length != list.size()) {
            emitter.onSuccess(StoreResponse.error(new Throwable("Providers insert failed!")));
            return;
        }
        emitter.onSuccess(StoreResponse.create(list));
    }
}
