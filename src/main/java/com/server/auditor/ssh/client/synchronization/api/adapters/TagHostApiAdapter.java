/*
 * TagHostDBModel rows are marked for sync by ApiAdapterAbstract; TagHostDBAdapter stores them,
 * then edits and removes them by local id.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;

public class TagHostApiAdapter extends ApiAdapterAbstract<TagHostDBModel> {

    public TagHostApiAdapter(TagHostDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
