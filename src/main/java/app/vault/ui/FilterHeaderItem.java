package app.vault.ui;

/**
 * List row with view type 3: the note shown under the vaults while the chosen vault differs from
 * the one the entities are in.
 */
public final class FilterHeaderItem extends ListItem {
    private boolean filtered;

    public FilterHeaderItem(boolean filtered) {
        super(3, null);
        this.filtered = filtered;
    }

    public final void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public final boolean isVisible() {
        return filtered;
    }
}
