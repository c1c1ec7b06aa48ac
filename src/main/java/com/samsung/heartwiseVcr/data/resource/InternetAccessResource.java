/*
 * Tracks whether the phone has internet access. insert persists the flag in SettingsStorage and
 * triggers DataSyncManager; syncToWatch reads the persisted flag back and emits it on a replaying
 * stream. No store is ever set, so getStore on this resource would throw IllegalStateException;
 * the flag lives only in SettingsStorage and in the subject.
 */
package com.samsung.heartwiseVcr.data.resource;

import android.content.Context;

import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.db.HWDao;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.data.store.ResourceStore;
import com.samsung.heartwiseVcr.data.sync.DataSyncManager;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class InternetAccessResource extends HWResource<ResourceStore<?>> {

    /************************************************************************
     *                           STATIC MEMBERS                             *
     ************************************************************************/
    private static InternetAccessResource sInstance;

    /************************************************************************
     *                       NON STATIC MEMBERS                      *
     ************************************************************************/
    private final BehaviorSubject<Boolean> mInternetAccessPublisher = BehaviorSubject.create();

    /************************************************************************
     *                        STATIC METHODS                                *
     ************************************************************************/
    public static InternetAccessResource getInstance() {
        if (sInstance == null) {
            sInstance = new InternetAccessResource();
        }
        return sInstance;
    }

    /************************************************************************
     *                           CONSTRUCTORS METHODS                       *
     ************************************************************************/
    private InternetAccessResource() {
    }

    /************************************************************************
     *                           PUBLIC METHODS                             *
     ************************************************************************/

    /**
     * @param isAccessible if internet access is accessible or not
     */
    public void insert(boolean isAccessible) {
        Context context = MainApplication.getAppContext();
        // Without an application context nothing is saved or synced, and the call is ignored.
        if (context != null) {
            Logger.debug("insert SyncWork InternetAccessResource isConnected " + isAccessible);
            SettingsStorage.saveBoolean(context, SettingsStorage.Keys.INTERNET_ACCESS_STATUS, isAccessible);
            // Online triggers the three-way sync, while offline limits it to the watch-only sync.
            // Both calls pass false to DataSyncManager.
            if (isAccessible) {
                DataSyncManager.getInstance().tryToSyncThreeWays(false);
            } else {
                DataSyncManager.getInstance().tryToSyncOnlyToWatch(false);
            }
        }
    }

    /**
     * The stream replays the last value emitted by syncToWatch to new subscribers; insert does not
     * emit on it.
     */
    public Observable<Boolean> getInternetAccessStream() {
        return mInternetAccessPublisher.hide();
    }

    public void syncToWatch() {
        Context context = MainApplication.getAppContext();
        if (context != null) {
            // This reads the value last saved by insert, not a live network check.
            boolean isConnected = SettingsStorage.getBoolean(context, SettingsStorage.Keys.INTERNET_ACCESS_STATUS);
            Logger.debug("syncToWatch SyncWork InternetAccessResource isConnected " + isConnected);
            // The "internetAccess_sync" key is registered just before the emit, and this class
            // does not remove it.
            DataSyncManager.getInstance().addSyncWork("internetAccess_sync");
            mInternetAccessPublisher.onNext(isConnected);
        }
    }

    /************************************************************************
     *                      INHERITED CLASS METHODS                         *
     ************************************************************************/

    @Override
    protected void setDao(HWDao hwDao) {
        //do nothing since InternetAccessResource is not bound to any particular db entity
    }

    @Override
    protected void unpairFromWearable() {
        //do nothing since InternetAccessResource is not bound to any particular db entity
    }
}
