/*
 * Keeps the first stored wearable, and three streams about it, in step with the wearable store.
 * onStoreReady fills the main stream from the store. insertOrUpdate sends each write result to the
 * added or the updated stream, then to the main stream. unpairFromWearable marks the wearable
 * deactivated, publishes it and then deletes all rows. Each lookup reads getAll and uses only the
 * first element as the paired wearable. The version updates change the app version and write it
 * back, one without waiting for the result and one as an Observable.
 */
package com.samsung.heartwiseVcr.data.resource;

import com.samsung.heartwiseVcr.data.db.HWDao;
import com.samsung.heartwiseVcr.data.db.WearableDao;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.data.store.StoreResponse;
import com.samsung.heartwiseVcr.data.store.WearableStore;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

public class WearableResource extends HWResource<WearableStore> {

    private static WearableResource sInstance;

    /**
     * All three are BehaviorSubjects that replay their last value. A subscriber that joins late
     * still sees, for example, the wearable loaded when the store became ready.
     */
    private BehaviorSubject<Wearable> mWearablePublisher;
    private BehaviorSubject<Wearable> mWearableAddedStream;
    private BehaviorSubject<Wearable> mWearableUpdatedStream;

    /**
     * Unlike the private constructors of the other resources, this one is public.
     * unpairFromWearable deletes through getInstance()'s store, not through this instance's.
     */
    public WearableResource() {
        mWearablePublisher = BehaviorSubject.create();
        mWearableAddedStream = BehaviorSubject.create();
        mWearableUpdatedStream = BehaviorSubject.create();
    }

    public static WearableResource getInstance() {
        if (sInstance == null) {
            sInstance = new WearableResource();
        }
        return sInstance;
    }

    /**
     * When the result is not SUCCESS or the list is empty, this only logs, and the main stream
     * stays without a value.
     */
    @Override
    protected void onStoreReady() {
        getAllSource().subscribe(
                wearableSR -> {
                    List<Wearable> wearables = wearableSR.getData();
                    if (wearableSR.getResult() == StoreResponse.Result.SUCCESS &&
                            wearables != null &&
                            wearables.size() > 0) {

                        Logger.info("Got wearable result " + wearableSR.getResult());
                        mWearablePublisher.onNext(wearables.get(0));
                    } else {
                        Logger.info("error getResult " + wearableSR.getResult() +
                                (wearables == null ? "wearables == null" : " wearables.size " + wearables.size()));
                    }
                },
                error -> Logger.error("Unable to get wearable.", error)
        );
    }

    @Override
    protected void setDao(HWDao dao) {
        setStore(new WearableStore((WearableDao) dao));
    }

    @Override
    protected void unpairFromWearable() {
        getAllSource().subscribe(wearableSR -> {
                    List<Wearable> wearables = wearableSR.getData();
                    if (wearableSR.getResult() == StoreResponse.Result.SUCCESS &&
                            wearables != null &&
                            wearables.size() > 0) {

                        Wearable wearable = wearables.get(0);
                        Logger.info("Got wearable result " + wearableSR.getResult());

                        // The deactivated flag is set on the in-memory object only. It is emitted
                        // on the main and updated streams before deleteAll runs, so subscribers
                        // see the deactivation even though the row is then removed.
                        wearable.setActivated(false);

                        mWearablePublisher.onNext(wearable);
                        mWearableUpdatedStream.onNext(wearable);

                        getInstance().getStore().deleteAll()
                                .subscribe(rowsDeleted -> Logger.info("Wearable deleteAll success " + rowsDeleted),
                                        error -> Logger.error("resource", error));
                    } else {
                        Logger.error("getResult " + wearableSR.getResult() +
                                (wearables == null ? "wearables == null" : " wearables.size " + wearables.size()));
                    }
                },
                error -> Logger.error("Unable to get wearable", error));
    }

    /**
     * Returns the store's result as is. Callers check for SUCCESS and a non-empty list before
     * using element 0.
     */
    public Single<StoreResponse<List<Wearable>>> getAllSource() {
        return getStore().getAll();
    }

    /**
     * needActivation matters only when the store reports UPDATE.
     */
    public void insertOrUpdate(Wearable wearable, boolean needActivation) {
        getStore().insertOrUpdate(wearable)
                .subscribe(insertResponse -> handleInsertResponse(insertResponse, needActivation),
                        error -> Logger.error("WearableResource insertOrUpdate", error));
    }

    /**
     * With UPDATE and needActivation true, the wearable goes to the added stream, so an already
     * stored wearable is handled as newly added. After the switch, the main stream gets getData
     * whatever the result, including ERROR.
     */
    private void handleInsertResponse(StoreResponse<Wearable> insertResponse, boolean needActivation) {
        Wearable wearableFromDb = insertResponse.getData();

        StoreResponse.Result transactionResult = insertResponse.getResult();
        Logger.debug("handleInsertResponse transactionResult " + transactionResult +
                " needActivation " + needActivation);

        switch (transactionResult) {
            case CREATE:
                mWearableAddedStream.onNext(wearableFromDb);
                break;
            case UPDATE:
                if (needActivation) {
                    mWearableAddedStream.onNext(wearableFromDb);
                } else {
                    mWearableUpdatedStream.onNext(wearableFromDb);
                }
                break;
            case ERROR:
                Logger.error("Wearable insertResponse " + insertResponse.getError());
                break;
            default:
                Logger.error("Unrecognized transactionResult: " + transactionResult);
        }

        mWearablePublisher.onNext(wearableFromDb);
    }

    public Observable<Wearable> getWearableStream() {
        return mWearablePublisher.hide();
    }

    public Observable<Wearable> getRecoveredWearableStream() {
        // The filter runs on the added stream, which replays its last value. A new subscriber
        // therefore gets the last added wearable at once if it is recovered.
        return getWearableAddedStream().filter(Wearable::isRecovered);
    }

    public Observable<Wearable> getWearableAddedStream() {
        return mWearableAddedStream.hide();
    }

    public Observable<Wearable> getWearableUpdatedStream() {
        return mWearableUpdatedStream.hide();
    }

    /**
     * Deletes rows without publishing anything, so every stream keeps its last value.
     */
    public void deleteAll() {
        getStore().deleteAll()
                .subscribe(
                        success -> Logger.info("WearableResource deleteAll success " + success),
                        error -> Logger.error("WearableResource deleteAll", error));
    }

    /**
     * Not awaited. After the write completes, the main stream gets the changed object whatever the
     * write's result was, and failures are only logged.
     */
    public void updateVersion(String newVersion) {
        getAllSource()
                .subscribe(wearableSR -> {
                    List<Wearable> wearables = wearableSR.getData();

                    if (wearableSR.getResult() == StoreResponse.Result.SUCCESS &&
                            wearables != null &&
                            wearables.size() > 0) {

                        Logger.info("Got wearable result " + wearableSR.getResult());
                        Wearable wearable = wearables.get(0);
                        wearable.setAppVersion(newVersion);
                        getStore().insertOrUpdate(wearable).subscribe(
                                wearableSR1 -> {
                                    mWearablePublisher.onNext(wearable);
                                }, error -> Logger.error("update", error));
                    } else {
                        Logger.info("error getResult " + wearableSR.getResult() +
                                (wearables == null ? "wearables == null" : " wearables.size " + wearables.size()));
                    }
                },
                error -> Logger.error("Unable to get wearable.", error));
    }

    /**
     * Cold: nothing is read or written until subscription. It emits the updated wearable once, or
     * fails with a Throwable when no wearable is stored, and take(1) limits it to one item.
     */
    public Observable<Wearable> rxUpdateVersion(String newVersion) {
        return getAllSource()
                .flatMapObservable(wearableSR -> {
                    List<Wearable> wearables = wearableSR.getData();

                    if (wearableSR.getResult() == StoreResponse.Result.SUCCESS &&
                            wearables != null &&
                            wearables.size() > 0) {
                        Wearable wearable = wearables.get(0);
                        wearable.setAppVersion(newVersion);
                        return getStore().insertOrUpdate(wearable)
                                .flatMapObservable(wearableStoreResponse -> {
                                            mWearablePublisher.onNext(wearable);
                                            return Observable.just(wearable);
                                        }
                                );
                    } else {
                        return Observable.error(new Throwable("rxUpdateVersion No paired wearable"));
                    }
                }).take(1);
    }

    /**
     * Read-only: it emits the first stored wearable once, or an error when there is none, and
     * publishes nothing to the streams.
     */
    public Observable<Wearable> getPairedWearable() {
        return getAllSource()
                .flatMapObservable(wearableSR -> {
                    List<Wearable> wearables = wearableSR.getData();

                    if (wearableSR.getResult() == StoreResponse.Result.SUCCESS &&
                            wearables != null &&
                            wearables.size() > 0) {
                        return Observable.just(wearables.get(0));
                    } else {
                        return Observable.error(new Throwable("getPairedWearable No paired wearable"));
                    }
                }).take(1);
    }
}
