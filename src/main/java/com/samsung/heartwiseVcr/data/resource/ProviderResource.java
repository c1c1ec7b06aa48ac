/*
 * Holds provider records in a ProviderStore. insert writes a batch through the store, and
 * getProviderStream exposes a read-only BehaviorSubject of Provider values. The private
 * constructor makes getInstance the only way to obtain the instance, and HWResourceManager
 * supplies the ProviderDao through setDao before any store call can succeed.
 */
package com.samsung.heartwiseVcr.data.resource;

import com.samsung.heartwiseVcr.data.db.HWDao;
import com.samsung.heartwiseVcr.data.db.ProviderDao;
import com.samsung.heartwiseVcr.data.model.Provider;
import com.samsung.heartwiseVcr.data.store.ProviderStore;
import com.samsung.heartwiseVcr.data.store.StoreResponse;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

public class ProviderResource extends HWResource<ProviderStore> {
    /************************************************************************
     *                           STATIC MEMBERS                             *
     ************************************************************************/
    private static ProviderResource sInstance;

    /************************************************************************
     *                       NON STATIC MEMBERS                             *
     ************************************************************************/
    private BehaviorSubject<Provider> mProviderPublisher = BehaviorSubject.create();

    /************************************************************************
     *                        STATIC METHODS                                *
     ************************************************************************/
    public static ProviderResource getInstance() {
        if (sInstance == null) {
            sInstance = new ProviderResource();
        }
        return sInstance;
    }

    /************************************************************************
     *                           CONSTRUCTORS METHODS                       *
     ************************************************************************/
    private ProviderResource() {
    }

    /************************************************************************
     *                           PUBLIC METHODS                             *
     ************************************************************************/
    public Single<StoreResponse<List<Provider>>> insert(List<Provider> providers) {
        // The whole list goes to the store in one call and the response carries a list back. The
        // Single is returned unsubscribed for the caller to run.
        return getStore().insert(providers);
    }

    public Observable<Provider> getProviderStream() {
        // Because the subject is a BehaviorSubject, a late subscriber receives the most recent
        // Provider, if one was emitted.
        return mProviderPublisher.hide();
    }

    /************************************************************************
     *                      INHERITED CLASS METHODS                         *
     ************************************************************************/

    @Override
    protected void setDao(HWDao hwDao) {
        // The cast depends on the manager passing providerDao(); any other DAO type would throw
        // ClassCastException.
        ProviderDao providerDao = (ProviderDao) hwDao;
        setStore(new ProviderStore(providerDao));
    }

    @Override
    protected void unpairFromWearable() {

    }
}
