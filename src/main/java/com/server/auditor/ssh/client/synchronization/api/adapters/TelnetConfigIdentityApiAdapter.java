/*
 * TelnetConfigIdentityDBModel rows are given the to-sync status on save and edit by
 * ApiAdapterAbstract, with TelnetConfigIdentityDBAdapter holding them.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;

public class TelnetConfigIdentityApiAdapter extends ApiAdapterAbstract<TelnetConfigIdentityDBModel> {

    public TelnetConfigIdentityApiAdapter(TelnetConfigIdentityDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
