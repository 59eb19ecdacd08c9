/*
 * SnippetHostDBModel rows are marked to sync or deleted by ApiAdapterAbstract, which writes them
 * through SnippetHostDBAdapter.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

public class SnippetHostApiAdapter extends ApiAdapterAbstract<SnippetHostDBModel> {

    public SnippetHostApiAdapter(SnippetHostDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
