/*
 * List row with view type 1 that describes a vault by its display name, its entity and an optional
 * promotion type. Equality, hash and the text form cover all three fields.
 */
package app.vault.ui;

import app.db.lastconnection.VaultEntity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VaultFilterContainer extends ListItem {

    private final String displayName;

    private final VaultEntity vault;

    /**
     * May be null, and null counts in equality and hashes as 0.
     */
    private final PromotionType promotionType;

    public VaultFilterContainer(String displayName, VaultEntity vault, PromotionType promotionType) {
        super(1, null);
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        Intrinsics.checkNotNullParameter(vault, "vault");
        this.displayName = displayName;
        this.vault = vault;
        this.promotionType = promotionType;
    }

    /**
     * Defaults constructor: when bit 4 of the mask is set, the passed promotionType is replaced by
     * null. For example, a mask of 4 gives null, and a mask of 0 keeps the argument.
     */
    public VaultFilterContainer(String str, VaultEntity vaultEntity, PromotionType promotionType, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(str, vaultEntity, (i & 4) != 0 ? null : promotionType);
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final PromotionType getPromotionType() {
        return promotionType;
    }

    public final VaultEntity getVault() {
        return vault;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VaultFilterContainer)) {
            return false;
        }
        VaultFilterContainer otherContainer = (VaultFilterContainer) other;
        if (!Intrinsics.areEqual(displayName, otherContainer.displayName)) {
            return false;
        }
        if (!Intrinsics.areEqual(vault, otherContainer.vault)) {
            return false;
        }
        if (!Intrinsics.areEqual(promotionType, otherContainer.promotionType)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combined as (name hash × 31 + vault hash) × 31 + promotion hash. For example, name 2,
        // vault 3 and a null promotion give (62 + 3) × 31 = 2015.
        int hashCode = ((displayName.hashCode() * 31) + vault.hashCode()) * 31;
        PromotionType promotionType = this.promotionType;
        return hashCode + (promotionType == null ? 0 : promotionType.hashCode());
    }

    @Override
    public String toString() {
        return "VaultFilterContainer(displayName=" + displayName + ", vault=" + vault + ", promotionType=" + promotionType + ")";
    }
}
