/*
 * Singleton that keeps the current Authentication both in its store and in an in-memory stream.
 * When the store is ready it loads the saved authentication and publishes it on a SUCCESS result.
 * Later inserts or updates publish the new value after a CREATE or UPDATE result. The stream
 * replays the latest authentication to each new subscriber, so readers that subscribe after
 * loading still receive it.
 */
package com.samsung.heartwiseVcr.data.resource;

import com.samsung.heartwiseVcr.data.db.AuthenticationDao;
import com.samsung.heartwiseVcr.data.db.HWDao;
import com.samsung.heartwiseVcr.data.model.Authentication;
import com.samsung.heartwiseVcr.data.store.AuthenticationStore;
import com.samsung.heartwiseVcr.data.store.StoreResponse;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

public class AuthenticationResource extends HWResource<AuthenticationStore> {
    private static AuthenticationResource sInstance;

    /**
     * Starts with no value, so subscribers to getAuthenticationStream receive nothing until a load
     * or save succeeds.
     */
    private BehaviorSubject<Authentication> mAuthenticationPublisher = BehaviorSubject.create();

    public static AuthenticationResource getInstance() {
        if (sInstance == null) {
            sInstance = new AuthenticationResource();
        }
        return sInstance;
    }

    @Override
    protected void unpairFromWearable() {

    }

    @Override
    protected void onStoreReady() {
        // Any result other than SUCCESS publishes nothing and is only visible in the info log.
        getStore().getAuthenticationSource().subscribe(
                storeResponse -> {
                    StoreResponse.Result result = storeResponse.getResult();
                    Logger.info("onStoreReady got authentication result " + result);
                    if (result == StoreResponse.Result.SUCCESS) {
                        publishAuthentication(storeResponse.getData());
                    }
                },
                error -> Logger.error("onStoreReady getting authentication", error));
    }

    /**
     * Reads straight from the store; the result is not pushed to the authentication stream.
     */
    public Single<StoreResponse<Authentication>> getAuthenticationSource() {
        return getStore().getAuthenticationSource();
    }

    public void insertOrUpdate(Authentication authentication) {
        getStore().insertOrUpdate(authentication).subscribe(
                this::handleInsertResponse, error -> Logger.error("AuthenticationResource insertOrUpdate", error)
        );
    }

    private void handleInsertResponse(StoreResponse<Authentication> insertResponse) {
        // Read before the switch but used only on CREATE and UPDATE.
        Authentication authentication = insertResponse.getData();
        StoreResponse.Result transactionResult = insertResponse.getResult();
        Logger.debug("handleInsertResponse transactionResult " + transactionResult);
        switch (transactionResult) {
            case CREATE:
            case UPDATE:
                publishAuthentication(authentication);
                break;
            case ERROR:
                Logger.error("Authentication handleInsertResponse", insertResponse.getError());
                break;
            default:
                Logger.error("Authentication Unrecognized transactionResult: " + transactionResult);
                break;
        }
    }

    /**
     * Public, so other code can publish an authentication without writing it to the store first.
     */
    public void publishAuthentication(Authentication authentication) {
        mAuthenticationPublisher.onNext(authentication);
    }

    public Observable<Authentication> getAuthenticationStream() {
        return mAuthenticationPublisher.hide();
    }

    @Override
    public void setDao(HWDao dao) {
        // The dao must be an AuthenticationDao, or this cast throws ClassCastException.
        setStore(new AuthenticationStore((AuthenticationDao) dao));
    }
}
