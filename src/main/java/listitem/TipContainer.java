/*
 * List entry of type 0 that shows a tip text, with a default text when the caller leaves it out.
 * Equality and hashing use only the text.
 */
package listitem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TipContainer extends ListItemContainer {
    private final String tipTitle;

    /**
     * Default-argument constructor: when bit 0 of mask is set, e.g. mask 1, str is ignored and the
     * default tip is used. With mask 0, str is passed on and null-checked by the main constructor.
     */
    public TipContainer(String str, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "Create a new package by typing the name" : str);
    }

    public final String getTipTitle() {
        return this.tipTitle;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof TipContainer) && Intrinsics.areEqual(this.tipTitle, ((TipContainer) obj).tipTitle);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.tipTitle.hashCode();
    }

    @Override
    public String toString() {
        return "TipContainer(tipTitle=" + this.tipTitle + ")";
    }

    public TipContainer(String tipTitle) {
        super(0, null);
        Intrinsics.checkNotNullParameter(tipTitle, "tipTitle");
        this.tipTitle = tipTitle;
    }
}
