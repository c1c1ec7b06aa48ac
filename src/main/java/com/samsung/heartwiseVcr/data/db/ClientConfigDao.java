/*
 * Declares the same five operations for ClientConfig that CareplanDao declares for care plans:
 * list all, insert or update, delete, fetch by a given sync status, and change sync status.
 */
package com.samsung.heartwiseVcr.data.db;

import com.samsung.heartwiseVcr.data.model.clientconfig.ClientConfig;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import java.util.List;

public abstract class ClientConfigDao extends HWDao {

    public abstract List<ClientConfig> getAll();

    public abstract long insertOrUpdate(ClientConfig clientConfig);

    public abstract int delete(ClientConfig clientConfig);

    public abstract List<ClientConfig> getAllUnsynced(SyncStatus syncStatus);

    public abstract int updateSyncStatus(SyncStatus newSyncStatus);
}
