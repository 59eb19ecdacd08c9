/*
 * SSH certificate rows are saved with the to-sync status through ApiAdapterAbstract, which leaves
 * storage to SshCertificateDBAdapter.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter;
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel;

public class SshCertificateApiAdapter extends ApiAdapterAbstract<SshCertificateDBModel> {

    public SshCertificateApiAdapter(SshCertificateDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
