/*
 * Tag rows get ApiAdapterAbstract's to-sync and deleted statuses, with TagDBAdapter adding,
 * editing and removing them.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.TagDBModel;

public class TagApiAdapter extends ApiAdapterAbstract<TagDBModel> {

    public TagApiAdapter(TagDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
