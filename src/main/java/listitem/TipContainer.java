package listitem;

import gq.k_2;
import gq.t_2;

/**
 * List row holding a hint text; list type 0.
 */
public final class TipContainer extends ListItemContainer {
    private final String tipTitle;

    /**
     * When bit 1 of mask is set the given str is ignored and the default hint text is used.
     */
    public TipContainer(String str, int mask, k_2 marker) {
        this((mask & 1) != 0 ? "Create a new package by typing the name" : str);
    }

    public final String getTipTitle() {
        return this.tipTitle;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof TipContainer) && t_2.a(this.tipTitle, ((TipContainer) obj).tipTitle);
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
        t_2.f(tipTitle, "tipTitle");
        this.tipTitle = tipTitle;
    }
}
