/*
 * Base for list rows that carry a fixed integer view type, which each subclass constructor sets
 * once and getViewType returns.
 */
package app.vault.ui;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ListItem {

    private final int viewType;

    private ListItem(int viewType) {
        this.viewType = viewType;
    }

    public final int getViewType() {
        return viewType;
    }

    public ListItem(int viewType, DefaultConstructorMarker $constructor_marker) {
        this(viewType);
    }
}
