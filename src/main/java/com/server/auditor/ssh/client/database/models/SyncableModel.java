package com.server.auditor.ssh.client.database.models;

/**
 * A row of a local table that is synced with the server. The status tells the sync what is left
 * to do with the row: nothing, send it, or delete it on the server.
 */
public abstract class SyncableModel {

    public static final int STATUS_SYNCED = 0;
    public static final int STATUS_TO_SYNC = 1;
    public static final int STATUS_DELETED = 2;

    public static final long NO_ID_ON_SERVER = -1L;

    private long idInDatabase;
    private long idOnServer = NO_ID_ON_SERVER;
    private int status = STATUS_SYNCED;
    private String updatedAtTime;
    private Long encryptedWith;
    private boolean shared;

    public long getIdInDatabase() {
        return idInDatabase;
    }

    public void setIdInDatabase(long idInDatabase) {
        this.idInDatabase = idInDatabase;
    }

    public long getIdOnServer() {
        return idOnServer;
    }

    public void setIdOnServer(long idOnServer) {
        this.idOnServer = idOnServer;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUpdatedAtTime() {
        return updatedAtTime;
    }

    public void setUpdatedAtTime(String updatedAtTime) {
        this.updatedAtTime = updatedAtTime;
    }

    public Long getEncryptedWith() {
        return encryptedWith;
    }

    public void setEncryptedWith(Long encryptedWith) {
        this.encryptedWith = encryptedWith;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }
}
