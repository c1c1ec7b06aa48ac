/*
 * Tracks the named units of sync work still outstanding in one sync job, and calls onSyncDone when
 * the last one is removed. addSyncWork and removeSyncWork encode each change as a comma-separated
 * string. On the main thread they apply it at once; on other threads they publish it to a subject
 * that the constructor subscribes to on the main thread, so the work set is changed from one
 * thread. Unexpected changes are collected as error strings, which getSyncErrorsString reports and
 * resetSyncWork clears along with the set. A static helper fetches the current authentication and
 * wearable within a short timeout.
 */
package com.samsung.heartwiseVcr.data.sync;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.samsung.heartwiseVcr.data.model.Authentication;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.data.resource.AuthenticationResource;
import com.samsung.heartwiseVcr.data.resource.WearableResource;
import com.samsung.heartwiseVcr.utils.StringUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class SyncManager {

    /**
     * Milliseconds that getAuthenticationAndWearableWithTimeout waits for both streams before it
     * settles for a pair of nulls.
     */
    private static final int OBSERVER_TIMEOUT_MILLIS = 100;

    /**
     * Names of works still running. Because it is a set, adding a name already present keeps one
     * entry and is reported as an error.
     */
    private HashSet<String> mSyncWorks = new HashSet<>();
    private List<String> mSyncWorkErrors = new ArrayList<>();
    /**
     * Carries encoded changes from background threads to the main-thread subscriber created in the
     * constructor.
     */
    private BehaviorSubject<String> mSyncWorkPublisher = BehaviorSubject.create();

    /**
     * Subscribing here means changes published from other threads are picked up as soon as the
     * instance exists.
     */
    SyncManager() {
        observeSyncWorkCounter();
    }

    public void addSyncWork(String syncWork) {
        // Encodes the change as operation,name, e.g. addSyncWork("steps") gives "+1,steps".
        String syncWorkString = "+1," + syncWork;

        // On the main thread process directly, otherwise hand over to the main-thread observer.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            processSyncWorkString(syncWorkString);
        } else {
            mSyncWorkPublisher.onNext(syncWorkString);
        }
    }

    public void removeSyncWork(String syncWork, @Nullable String error) {
        // An empty or null error leaves a trailing empty field, which split drops, so it is treated
        // as no error.
        String syncWorkString = "-1," + syncWork + "," + (error == null ? "" : error);

        // On the main thread process directly, otherwise hand over to the main-thread observer.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            processSyncWorkString(syncWorkString);
        } else {
            mSyncWorkPublisher.onNext(syncWorkString);
        }
    }

    /**
     * Appends directly to the error list, without logging and without the main-thread hand-over
     * that the work set uses.
     */
    public void recordSyncWorkError(String syncWork, String errorString) {
        mSyncWorkErrors.add("sync work " + syncWork + ", error " + errorString);
    }

    private Observable<String> getSyncWorkStream() {
        return mSyncWorkPublisher.hide();
    }

    private void observeSyncWorkCounter() {
        // sync work changes published from other threads are processed on the main thread
        getSyncWorkStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::processSyncWorkString, error ->
                        addErrorToList("observeSyncWorkCounter error " + error)
                );
    }

    /**
     * Splits on every comma, so a name or error that contains a comma would shift the fields. For
     * example, "-1,steps,timeout" gives operation -1, name steps, error timeout and description
     * "steps, error 'timeout'".
     */
    private void processSyncWorkString(String syncWorkString) {
        String[] array = syncWorkString.split(",");
        String operation = array[0];
        String syncWorkName = array[1];
        // Stays empty when there is no third field, which the -1 branch treats as a removal
        // without error.
        String error = "";

        String syncWorkDescription = syncWorkName;
        if (array.length > 2) {
            error = array[2];
            if (!TextUtils.isEmpty(error)) {
                syncWorkDescription += ", error '" + error + "'";
            }
        }

        switch (operation) {
            case "+1": {
                boolean added = mSyncWorks.add(syncWorkName);

                // A change made while the sync job type is IDLE is recorded as an error, but the
                // set is still updated.
                if (DataSyncManager.getSyncJobType() == SyncJobType.IDLE) {
                    addErrorToList("to " + mSyncWorks.size() + " outside of sync. syncWork +" + syncWorkName);
                } else if (!added) {
                    addErrorToList("to " + mSyncWorks.size() + " already existing syncWork +" + syncWorkName);
                } else {
                    Logger.debug(getTag() + "SyncWork to " + mSyncWorks.size() + ". syncWork +" + syncWorkName);
                }
                break;
            }
            case "-1": {
                // Size is read after the removal, so removing the last name gives 0 and triggers
                // onSyncDone. Removing a name that is not in the set never triggers it.
                boolean removed = mSyncWorks.remove(syncWorkName);
                int remainingSyncWorks = mSyncWorks.size();

                if (DataSyncManager.getSyncJobType() == SyncJobType.IDLE) {
                    addErrorToList("to " + mSyncWorks.size() + " outside of sync. syncWork -" + syncWorkDescription);
                }

                // A removal that carries an error still counts toward completion, so onSyncDone
                // runs even when the last work failed.
                if (removed) {
                    if (TextUtils.isEmpty(error)) {
                        Logger.debug(getTag() + "SyncWork to " + mSyncWorks.size() + ". syncWork -" + syncWorkDescription);
                    } else {
                        addErrorToList("to " + mSyncWorks.size() + ". syncWork -" + syncWorkDescription);
                    }
                    if (remainingSyncWorks == 0) {
                        onSyncDone();
                    }
                } else {
                    addErrorToList("to " + remainingSyncWorks + ". no existing syncWork -" + syncWorkDescription);
                }
                break;
            }
            default:
                addErrorToList("unknown operation '" + operation + "', syncWork " + syncWorkDescription);
        }
    }

    /**
     * Builds the report before clearing, so the caller gets the state of the job being ended. The
     * subscription to the publisher is left in place.
     */
    String resetSyncWork() {
        String errorsString = getSyncErrorsString();
        mSyncWorks.clear();
        mSyncWorkErrors.clear();
        return errorsString;
    }

    /**
     * Joins the unfinished works and the error list, with a space between them only when works
     * remain. Returns an empty string when both are empty.
     */
    public String getSyncErrorsString() {
        String syncWorkState = getSyncWorkState();
        if (!syncWorkState.isEmpty()) {
            Logger.error("SyncWork " + syncWorkState);
            syncWorkState = syncWorkState + " ";
        }
        String syncWorkErrors = getSyncWorkErrors();
        if (!TextUtils.isEmpty(syncWorkErrors)) {
            Logger.debug("SyncWork " + syncWorkErrors);
        }
        return syncWorkState + syncWorkErrors;
    }

    /**
     * Log prefix taken from the runtime subclass name, e.g. a subclass FooSyncManager gives "Foo
     * ".
     */
    String getTag() {
        String tag = this.getClass().getSimpleName();
        return StringUtil.removeSuffix(tag, "SyncManager") + " ";
    }

    private String getSyncWorkState() {
        if (mSyncWorks.isEmpty()) return "";
        return "sync state: " + getTag() + " " + Arrays.toString(mSyncWorks.toArray());
    }

    private String getSyncWorkErrors() {
        if (mSyncWorkErrors.isEmpty()) return "";
        // Wrapping the list in singletonList doubles the brackets, so errors a and b print as [[a,
        // b]].
        return "sync errors: " + getTag() + " " + Collections.singletonList(mSyncWorkErrors).toString();
    }

    private void addErrorToList(String error) {
        mSyncWorkErrors.add(error);
        Logger.error("SyncWork error " + getTag() + error);
    }

    /**
     * Takes the first value of each stream and pairs them. The Single succeeds with a pair of
     * nulls if either value is missing within 100 ms, if any error occurs, or if the user is not
     * authenticated or the wearable is not activated. It never signals an error, so callers check
     * for null instead.
     */
    public static Single<Pair<Authentication, Wearable>> getAuthenticationAndWearableWithTimeout() {
        return Single.create((SingleEmitter<Pair<Authentication, Wearable>> emitter) -> {
            Observable.combineLatest(
                    AuthenticationResource.getInstance().getAuthenticationStream().take(1),
                    WearableResource.getInstance().getWearableStream().take(1), Pair::new
            ).timeout(OBSERVER_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .subscribe(authenticationAndWearable -> {
                        if (!authenticationAndWearable.first.isAuthenticated() ||
                                !authenticationAndWearable.second.isActivated()) {
                            Logger.debug("SyncWork getAuthenticationAndWearableWithTimeout isAuthenticated " +
                                    authenticationAndWearable.first.isAuthenticated() + " isActivated " + authenticationAndWearable.second.isActivated());
                            authenticationAndWearable = Pair.create(null, null);
                        }

                        emitter.onSuccess(authenticationAndWearable);
                    }, error -> {
                        Logger.debug("SyncWork getAuthenticationAndWearableWithTimeout", error);
                        emitter.onSuccess(Pair.create(null, null));
                    });
        });
    }

    protected abstract void onSyncDone();

}
