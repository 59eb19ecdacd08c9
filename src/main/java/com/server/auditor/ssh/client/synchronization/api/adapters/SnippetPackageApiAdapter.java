/*
 * Snippet package rows follow ApiAdapterAbstract's rule: a row without a server id is removed
 * outright, and any other row is marked deleted.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

public class SnippetPackageApiAdapter extends ApiAdapterAbstract<SnippetPackageDBModel> {

    public SnippetPackageApiAdapter(SnippetPackageDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
