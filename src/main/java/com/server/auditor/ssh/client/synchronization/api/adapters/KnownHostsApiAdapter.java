/*
 * Known-host rows reuse ApiAdapterAbstract: adds and edits are marked to sync, and deletes are
 * kept or removed via KnownHostsDBAdapter.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

public class KnownHostsApiAdapter extends ApiAdapterAbstract<KnownHostsDBModel> {

    public KnownHostsApiAdapter(KnownHostsDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
