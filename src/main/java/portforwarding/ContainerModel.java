package portforwarding;

import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;

/**
 * The port-forwarding rules list model: each row of the list is a {@link Container}.
 */
public class ContainerModel {

    /**
     * One row of the rules list; a rule row has item type 1.
     */
    public static class Container {
        public final PFRuleViewItem item;
        private final int itemType;

        public Container(PFRuleViewItem item) {
            this.item = item;
            this.itemType = 1;
        }

        public int getItemType() {
            return itemType;
        }
    }
}
