/*
 * Declares the care-plan operations that CareplanDao_Impl carries out: list all, insert or
 * replace, delete by trial id, select by a sync status, and set every row's sync status.
 */
package com.samsung.heartwiseVcr.data.db;

import com.samsung.heartwiseVcr.data.model.Careplan;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import java.util.List;

public abstract class CareplanDao extends HWDao {

    public abstract List<Careplan> getAll();

    public abstract long insertOrUpdate(Careplan careplan);

    public abstract int delete(Careplan careplan);

    public abstract List<Careplan> getAllUnsynced(SyncStatus syncStatus);

    public abstract int updateSyncStatus(SyncStatus newSyncStatus);
}
