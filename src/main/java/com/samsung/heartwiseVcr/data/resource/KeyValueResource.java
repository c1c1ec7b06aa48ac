/*
 * Passes key-value records straight through to KeyValueStore, which setDao builds from the
 * KeyValueDao supplied by HWResourceManager. Each public method returns the store's Single without
 * subscribing, so the caller handles the response and any error. Every call throws
 * IllegalStateException if setDao has not run yet.
 */
package com.samsung.heartwiseVcr.data.resource;

import com.samsung.heartwiseVcr.data.db.HWDao;
import com.samsung.heartwiseVcr.data.db.KeyValueDao;
import com.samsung.heartwiseVcr.data.model.KeyValue;
import com.samsung.heartwiseVcr.data.store.KeyValueStore;
import com.samsung.heartwiseVcr.data.store.StoreResponse;

import io.reactivex.Single;

public class KeyValueResource extends HWResource<KeyValueStore> {
    /************************************************************************
     *                           STATIC MEMBERS                             *
     ************************************************************************/
    private static KeyValueResource sInstance;

    /************************************************************************
     *                        STATIC METHODS                                *
     ************************************************************************/
    public static KeyValueResource getInstance() {
        if (sInstance == null) {
            sInstance = new KeyValueResource();
        }
        return sInstance;
    }

    /************************************************************************
     *                           PUBLIC METHODS                             *
     ************************************************************************/
    public Single<StoreResponse<String>> insert(KeyValue keyValue) {
        return getStore().insert(keyValue);
    }

    public Single<StoreResponse<String>> getByKey(String key) {
        return getStore().getByKey(key);
    }

    /**
     * The Integer in the response is the value the store reports for the delete, passed through
     * unchanged.
     */
    public Single<StoreResponse<Integer>> deleteByKey(String key) {
        return getStore().deleteByKey(key);
    }

    /************************************************************************
     *                      INHERITED CLASS METHODS                         *
     ************************************************************************/
    @Override
    protected void setDao(HWDao hwDao) {
        // The cast depends on HWResourceManager pairing this resource with keyValueDao(); any
        // other DAO type would throw ClassCastException.
        KeyValueDao dao = (KeyValueDao) hwDao;
        setStore(new KeyValueStore(dao));
    }

    @Override
    protected void unpairFromWearable() {

    }
}
