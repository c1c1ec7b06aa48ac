/*
 * Persists analytics elements, each a context plus its events, and reads unsynced events back as
 * upload batches. Every public method wraps a handler in a Single on the io scheduler. Handlers
 * report failures as StoreResponse.error through onSuccess, so subscribers must inspect the
 * response rather than rely on onError. Inserts reuse a context whose fields all match and link
 * events to that context's row id; sync-status updates then mark events one by one.
 */
package com.samsung.heartwiseVcr.data.store;

import com.samsung.heartwiseVcr.data.db.AnalyticsDao;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsContext;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsElement;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsEvent;
import com.samsung.heartwiseVcr.data.network.HttpConstants;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsStore extends ResourceStore<AnalyticsDao> {

    /**
     * Upper bound on events fetched by one getUnsyncedAnalyticsElements call; a larger backlog
     * needs further calls.
     */
    private static final int MAX_EVENTS_PER_SYNC = 500;
    /**
     * Maximum events in one returned element; a context with 120 unsynced events is split into
     * elements of 50, 50 and 20.
     */
    private static final int MAX_EVENTS_PER_PAGE = 50;

    public AnalyticsStore(AnalyticsDao dao) {
        super(dao);
    }

    public Single<StoreResponse<AnalyticsElement>> insert(AnalyticsElement analyticsElement) {
        return Single.create((SingleOnSubscribe<StoreResponse<AnalyticsElement>>)
                emitter -> handleInsert(analyticsElement, emitter))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Reuses an existing context row when all nine fields match, otherwise inserts one. A -1 row
     * id from that insert ends with an error, and no events are written.
     */
    void handleInsert(AnalyticsElement analyticsElement, SingleEmitter<StoreResponse<AnalyticsElement>> emitter) {
        AnalyticsDao dao = getDao();
        long contextId;
        AnalyticsContext context = analyticsElement.getAnalyticsContext();
        AnalyticsContext dbContext = dao.getAnalyticsContext(
                context.getTrialId(),
                context.getServerPublishedDeviceId(),
                context.getModel(),
                context.getAppVersion(),
                context.getAppPkgName(),
                context.getSdkVersion(),
                context.getOsVersion(),
                context.getDeviceMcc(),
                context.getDeviceMnc());
        if (dbContext != null) {
            contextId = dbContext.getId();
        } else {
            contextId = dao.insertOrUpdateContext(analyticsElement.getAnalyticsContext());
            if (contextId == -1) {
                emitter.onSuccess(StoreResponse.error(new Throwable("analyticsContext" +
                        " insert failed")));
                return;
            }
        }
        List<AnalyticsEvent> analyticsEvents = analyticsElement.getAnalyticsEvents();
        // Every event is stamped with the context row id before insertion; the long id is narrowed
        // to int to fit the event field.
        for (AnalyticsEvent event : analyticsEvents) {
            event.setContextId((int) contextId);
        }
        Logger.debug("handleInsert inserting " + analyticsEvents.size() + " analyticsEvents");
        // insertEvents returns one row id per inserted event, so an array shorter than the input
        // list is reported as failure.
        int eventCount = dao.insertEvents(analyticsElement.getAnalyticsEvents()).length;
        if (eventCount != analyticsEvents.size()) {
            emitter.onSuccess(StoreResponse.error(new Throwable("analyticsEvents" +
                    " insert failed")));
            return;
        }
        emitter.onSuccess(StoreResponse.create(analyticsElement));
    }

    public Single<StoreResponse<List<String>>>
    updateEventServerCodeAndSyncStatusIf(List<String> eventIdList, int serverResponseCode) {
        return Single.create((SingleOnSubscribe<StoreResponse<List<String>>>)
                emitter -> handleUpdateEventsServerCodeAndSyncStatus(eventIdList, serverResponseCode, emitter))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Updates events in list order and stops at the first -1 result with an error; events earlier
     * in the list keep their new values. An empty list succeeds with an empty update.
     */
    void handleUpdateEventsServerCodeAndSyncStatus(List<String> eventIdList,
                                                   int serverResponseCode,
                                                   SingleEmitter<StoreResponse<List<String>>> emitter) {
        AnalyticsDao dao = getDao();
        for (String eventId : eventIdList) {
            if(dao.updateEventServerCodeAndSyncStatusIf(eventId, serverResponseCode,
                    SyncStatus.NEEDS_STATUS_UPDATE) == -1){
                emitter.onSuccess(StoreResponse.error(new Throwable("analyticsEvent update failed")));
                return;
            }
        }
        emitter.onSuccess(StoreResponse.update(eventIdList));
    }

    public Single<StoreResponse<List<String>>> updateEventsSyncStatus(List<String> eventIdList, SyncStatus syncStatus){
        return Single.create((SingleOnSubscribe<StoreResponse<List<String>>>)
                emitter -> handleUpdateEventsSyncStatus(eventIdList, syncStatus, emitter))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Same per-event loop as the server-code update, but sets only the given sync status.
     */
    private void handleUpdateEventsSyncStatus(List<String> eventIdList, SyncStatus syncStatus,
                                              SingleEmitter<StoreResponse<List<String>>> emitter) {
        AnalyticsDao dao = getDao();
        for (String eventId : eventIdList) {
            if (dao.updateEventSyncStatus(eventId, syncStatus) == -1) {
                emitter.onSuccess(StoreResponse.error(new Throwable("analyticsEvent update failed!")));
                return;
            }
        }
        emitter.onSuccess(StoreResponse.update(eventIdList));
    }

    public Single<List<AnalyticsElement>> getUnsyncedAnalyticsElements() {
        return Single.create(this::handleGetUnsyncedAnalyticsElements)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Groups the fetched events into elements in DAO order. A new element starts whenever the
     * context id differs from the previous event's or the current element already holds 50 events,
     * so contexts A, A, B, A give three elements. Each element takes the id of its first event and
     * loads its context by id.
     */
    void handleGetUnsyncedAnalyticsElements(SingleEmitter<List<AnalyticsElement>> emitter) {
        AnalyticsDao dao = getDao();
        List<AnalyticsElement> list = new ArrayList<>();

        // Events the server accepted (200) are not uploaded again.
        List<AnalyticsEvent> analyticsEvents = dao.getUnsyncedAnalyticsEvents(HttpConstants.HTTP_SUCCESS, MAX_EVENTS_PER_SYNC,
                                                                        0);

        AnalyticsElement element;
        List<AnalyticsEvent> eventList = new ArrayList<>();
        // Sentinel that makes the first event open a new element; this holds only while no event
        // has context id -1.
        int currentContextId = -1;
        for (AnalyticsEvent event : analyticsEvents) {
            // Start a new element when the context changes or the current page is full
            if (currentContextId != event.getContextId() || eventList.size() >= MAX_EVENTS_PER_PAGE) {
                element = new AnalyticsElement();
                element.setId(event.getId());
                list.add(element);
                currentContextId = event.getContextId();
                element.setAnalyticsContext(dao.getAnalyticsContextById(currentContextId));
                // The fresh list is attached before any event is added, so the element sees later
                // additions through the shared reference.
                eventList = new ArrayList<>();
                element.setAnalyticsEvents(eventList);
            }
            eventList.add(event);
        }
        emitter.onSuccess(list);
    }

}
