package portforwarding;

import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;

/**
 * What the rules list asks of its owner: start (or stop) a rule and delete rules.
 */
public interface RuleActionListener {

    void onConnectRule(PFRuleViewItem item, long ruleId);

    /**
     * Ids of -1 stand for selected rows that are not rules and are skipped; sync starts a full
     * sync after the deletion.
     */
    void onDeleteRules(long[] ruleIds, boolean sync);
}
