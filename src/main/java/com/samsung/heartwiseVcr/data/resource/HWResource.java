/*
 * Base class for resource singletons that each own one store. A subclass builds its store in
 * setDao and hands it to setStore, which assigns it and then runs the onStoreReady hook.
 */
package com.samsung.heartwiseVcr.data.resource;

import com.samsung.heartwiseVcr.data.db.HWDao;
import com.samsung.heartwiseVcr.data.store.ResourceStore;

public abstract class HWResource<T extends ResourceStore> {
    private T mStore = null;

    public final void setStore(T hwResourceStore) {
        mStore = hwResourceStore;
        onStoreReady();
    }

    public final T getStore() {
        // Calling this before setStore has run throws instead of returning null.
        if(mStore == null) {
            throw new IllegalStateException("store is not set yet in " + HWResource.this.getClass().getName());
        }
        return mStore;
    }

    protected void onStoreReady() {
        //override if you need to perform some specific action
    }

    protected abstract void setDao(HWDao hwDao);
    protected abstract void unpairFromWearable();
}
