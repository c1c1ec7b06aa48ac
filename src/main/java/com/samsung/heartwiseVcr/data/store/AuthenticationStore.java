/*
 * Stores authentication records keyed by trial id and reads back the first stored one. Both
 * operations run on the io scheduler and report failures as StoreResponse.error through onSuccess
 * rather than onError.
 */
package com.samsung.heartwiseVcr.data.store;

import com.samsung.heartwiseVcr.data.db.AuthenticationDao;
import com.samsung.heartwiseVcr.data.model.Authentication;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AuthenticationStore extends ResourceStore<AuthenticationDao> {

    public AuthenticationStore(AuthenticationDao dao) {
        super(dao);
    }

    public Single<StoreResponse<Authentication>> getAuthenticationSource() {
        return Single.create((SingleOnSubscribe<StoreResponse<Authentication>>) emitter -> {
            AuthenticationDao authenticationDao = getDao();
            List<Authentication> authenticationList = authenticationDao.getAll();
            Logger.debug("Authentication authenticationList.size: " + authenticationList.size());
            // Only the first row of getAll is returned; an empty table yields an error response
            // whose message carries the size 0.
            if (authenticationList.size() > 0) {
                emitter.onSuccess(StoreResponse.success(authenticationList.get(0)));
            } else {
                emitter.onSuccess(StoreResponse.error(new Throwable("Error authenticationList.size: " + authenticationList.size())));
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits a create response for a new trial id and an update response for one already stored.
     */
    public Single<StoreResponse<Authentication>> insertOrUpdate(Authentication authentication) {
        return Single.create((SingleOnSubscribe<StoreResponse<Authentication>>) emitter ->
                handleInsert(authentication, emitter)).subscribeOn(Schedulers.io());
    }

    private void handleInsert(Authentication authentication,
                              SingleEmitter<StoreResponse<Authentication>> insertEmitter) {
        AuthenticationDao dao = getDao();
        // The lookup must come before the write; afterwards the row would always exist and every
        // call would look like an update.
        Authentication authenticationOldValue = dao.getByTrialId(authentication.getTrialId());
        boolean isInsert = authenticationOldValue == null;
        // A -1 from insertOrUpdate means failure; otherwise the earlier lookup decides between a
        // create and an update response.
        if (dao.insertOrUpdate(authentication) == -1) {
            insertEmitter.onSuccess(StoreResponse.error(new Throwable("Authentication insert failed!")));
        } else if (isInsert) {
            insertEmitter.onSuccess(StoreResponse.create(authentication));
        } else {
            insertEmitter.onSuccess(StoreResponse.update(authentication));
        }
    }

}
