/*
 * Gives shared SSH config identity rows the same pending-sync handling as the other synced tables:
 * ApiAdapterAbstract sets their status and SharedSshConfigIdentityDBAdapter stores them. A deleted
 * row that has a server id stays, marked deleted, rather than being removed.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters.credentialssharing;

import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedSshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;

public class SharedSshConfigIdentityApiAdapter extends ApiAdapterAbstract<SharedSshConfigIdentityDBModel> {

    public SharedSshConfigIdentityApiAdapter(SharedSshConfigIdentityDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
