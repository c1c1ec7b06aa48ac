/*
 * Room data access for analytics events and the contexts they reference through
 * analyticsContextId. Events are inserted in bulk. They are paged out in eventTime order when
 * their serverCode differs from a given code, and then their sync status is updated. Contexts are
 * looked up by a match on every field or by id, and are pruned.
 */
package com.samsung.heartwiseVcr.data.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsContext;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsEvent;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import java.util.List;

@Dao
public abstract class AnalyticsDao extends HWDao {
    /**
     * REPLACE overwrites a row with a conflicting key instead of failing. The returned array holds
     * one row id per event, in list order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long[] insertEvents(List<AnalyticsEvent> events);

    /**
     * Returns the row id of the inserted or replaced context.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long insertOrUpdateContext(AnalyticsContext context);

    /**
     * Returns events whose serverCode is not the given one, oldest first. Rows with a null
     * eventTime are never returned. Pages are taken by limit and offset.
     */
    @Query(
            "SELECT * FROM analytics_events WHERE serverCode != :serverCode AND eventTime IS NOT NULL ORDER BY eventTime ASC LIMIT :limit OFFSET :offset"
    )
    public abstract List<AnalyticsEvent> getUnsyncedAnalyticsEvents(int serverCode, int limit, int offset);

    /**
     * Conditional update that leaves an event already SYNCED untouched. The result counts changed
     * rows, which is 0 for an unknown id or an already SYNCED event.
     */
    @Query(
            "UPDATE analytics_events SET serverCode = :serverCode, syncStatus = :syncStatus WHERE id= :eventId AND syncStatus != " + "'SYNCED'"
    )
    public abstract int updateEventServerCodeAndSyncStatusIf(String eventId,
                                                             int serverCode,
                                                             SyncStatus syncStatus);

    /**
     * Unlike the method above, this sets the status whatever the current one is.
     */
    @Query("UPDATE analytics_events SET syncStatus = :syncStatus WHERE id = :eventId")
    public abstract int updateEventSyncStatus(String eventId, SyncStatus syncStatus);

    /**
     * All nine fields must match by SQL equality, so a null argument never matches a row. With no
     * match, Room returns null.
     */
    @Query(
            "SELECT * FROM analytics_context WHERE accountId = :accountId AND patientId = :patientId AND deviceType = :deviceType AND "
                    + "deviceTypeId = :deviceTypeId AND softwareRevision = :softwareRevision AND appId = :appId AND appVersion = " +
                    ":appVersion " + "AND appOS = :appOS AND appOSVersion = :appOSVersion"
    )
    public abstract AnalyticsContext getAnalyticsContext(String accountId,
                                                         String patientId,
                                                         String deviceType,
                                                         String deviceTypeId,
                                                         String softwareRevision,
                                                         String appId,
                                                         String appVersion,
                                                         String appOS,
                                                         String appOSVersion);

    /**
     * Returns null when no context has this id.
     */
    @Query("SELECT * FROM analytics_context WHERE id = :contextId")
    public abstract AnalyticsContext getAnalyticsContextById(int contextId);

    /**
     * Removes only contexts that no event references, found as left-join rows with no matching
     * event. Contexts that are still referenced survive.
     */
    @Query("DELETE FROM analytics_context WHERE id IN (SELECT ctx.id FROM analytics_context ctx LEFT JOIN analytics_events evt ON " + "(ctx.id = evt.analyticsContextId) WHERE evt.analyticsContextId is NULL)")
    public abstract void deleteAllContexts();

    /**
     * Clears every event, so running this before deleteAllContexts lets that query remove all
     * contexts.
     */
    @Query("DELETE FROM analytics_events")
    public abstract void deleteAllEvents();
}
