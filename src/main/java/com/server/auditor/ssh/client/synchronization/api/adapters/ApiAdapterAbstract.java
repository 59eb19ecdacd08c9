package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * Local changes waiting for the sync: a new or edited row is saved with the to-sync status, and
 * a deleted row the server already has is kept, marked deleted, until the sync removes it there.
 */
public abstract class ApiAdapterAbstract<T extends SyncableModel> {

    private final DbAdapterAbstract<T> dbAdapter;

    protected ApiAdapterAbstract(DbAdapterAbstract<T> dbAdapter) {
        this.dbAdapter = dbAdapter;
    }

    /** Saves a new row and returns its local id. */
    public long postItem(T item) {
        item.setStatus(SyncableModel.STATUS_TO_SYNC);
        return dbAdapter.add(item);
    }

    public void putItem(T item) {
        item.setStatus(SyncableModel.STATUS_TO_SYNC);
        dbAdapter.editByLocalId(item.getIdInDatabase(), item);
    }

    /** A row the server never had is removed at once. */
    public void deleteItem(T item) {
        if (item.getIdOnServer() == SyncableModel.NO_ID_ON_SERVER) {
            dbAdapter.removeItemByLocalId(item.getIdInDatabase());
        } else {
            item.setStatus(SyncableModel.STATUS_DELETED);
            dbAdapter.editByLocalId(item.getIdInDatabase(), item);
        }
    }
}
