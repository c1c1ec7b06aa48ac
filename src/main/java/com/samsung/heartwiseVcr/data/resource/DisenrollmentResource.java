/*
 * Keeps a disenrollment code in SettingsStorage and pushes it to watch subscribers through a
 * replaying string stream. insert saves the code and asks DataSyncManager for a watch sync.
 * syncToWatch re-reads the saved code and publishes it only when non-empty, while
 * sendDisenrollmentCodeToWatch publishes a code directly without saving it. There is no store
 * behind it, so setDao and unpairFromWearable do nothing.
 */
package com.samsung.heartwiseVcr.data.resource;

import android.text.TextUtils;

import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.db.HWDao;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.data.store.ResourceStore;
import com.samsung.heartwiseVcr.data.sync.DataSyncManager;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class DisenrollmentResource extends HWResource<ResourceStore<?>> {
    private static DisenrollmentResource sInstance;

    public static DisenrollmentResource getInstance() {
        if (sInstance == null) {
            sInstance = new DisenrollmentResource();
        }
        return sInstance;
    }

    /**
     * A new subscriber receives the last code published, even after deleteDisenrollmentCode,
     * because deleting clears only storage, not this subject.
     */
    private final BehaviorSubject<String> mDisenrollmentPublisher = BehaviorSubject.create();

    private DisenrollmentResource() {
    }

    public Observable<String> getDisenrollmentStream() {
        return mDisenrollmentPublisher.hide();
    }

    @Override
    protected void unpairFromWearable() {

    }

    public void sendDisenrollmentCodeToWatch(String disenrollmentCode) {
        mDisenrollmentPublisher.onNext(disenrollmentCode);
    }

    public void deleteDisenrollmentCode() {
        // Only removes the saved code; a later syncToWatch then publishes nothing.
        SettingsStorage.delete(MainApplication.getAppContext(), SettingsStorage.Keys.DISENROLLMENT_CODE);
    }

    public void insert(String disenrollmentCode) {
        // Saved before the sync request so that syncToWatch can read the new code.
        SettingsStorage.saveString(MainApplication.getAppContext(), SettingsStorage.Keys.DISENROLLMENT_CODE, disenrollmentCode);
        DataSyncManager.getInstance().tryToSyncOnlyToWatch(false);
    }

    public void syncToWatch() {
        String disenrollmentCode = SettingsStorage.getString(MainApplication.getAppContext(), SettingsStorage.Keys.DISENROLLMENT_CODE);
        Logger.debug("syncToWatch SyncWork DisenrollmentResource disenrollmentCode " + disenrollmentCode);
        // isEmpty is true for both null and an empty string, so neither is published.
        if (!TextUtils.isEmpty(disenrollmentCode)) {
            mDisenrollmentPublisher.onNext(disenrollmentCode);
        }
    }

    @Override
    protected void setDao(HWDao dao) {

    }
}
