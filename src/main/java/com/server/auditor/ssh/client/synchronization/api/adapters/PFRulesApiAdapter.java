/*
 * RuleDBModel rows pass through ApiAdapterAbstract's status marking before PFRulesDBAdapter
 * stores, edits or removes them.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

public class PFRulesApiAdapter extends ApiAdapterAbstract<RuleDBModel> {

    public PFRulesApiAdapter(PFRulesDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
