/*
 * List row with view type 0 that carries a flag for whether an upgrade is available.
 */
package app.vault.ui;

public final class UpgradeItem extends ListItem {

    private final boolean upgradeAvailable;

    public UpgradeItem(boolean upgradeAvailable) {
        super(0, null);
        this.upgradeAvailable = upgradeAvailable;
    }

    public final boolean getUpgradeAvailable() {
        return upgradeAvailable;
    }
}
