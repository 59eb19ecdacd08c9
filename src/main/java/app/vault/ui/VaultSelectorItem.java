/*
 * Immutable row model for one selectable vault: its display name, vault entity, selected and
 * enabled flags, and an optional promotion. It reports view type 2 to ListItem, which the item
 * adapter maps to the vault selector holder. Copies are made through copy or copy$default, and
 * equality, hashing and the string form cover all five fields.
 */
package app.vault.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.db.lastconnection.VaultEntity;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VaultSelectorItem extends ListItem {
    @NonNull
    private final String displayName;

    @NonNull
    private final VaultEntity vault;

    /**
     * The selector holder shows or hides its selected icon from this flag.
     */
    private final boolean isSelected;

    /**
     * When false, the selector holder disables the row and ignores taps on it.
     */
    private final boolean isEnabled;

    @Nullable
    private final PromotionType promotionType;

    // Default-argument constructor: bit 0x10 of the mask leaves promotionType unset
    public VaultSelectorItem(
        String displayName,
        VaultEntity vault,
        boolean isSelected,
        boolean isEnabled,
        PromotionType promotionType,
        int mask,
        DefaultConstructorMarker marker
    ) {
        // Example: mask 0x10 gives a null promotionType even when one was passed, and no other
        // mask bit changes anything.
        this(displayName, vault, isSelected, isEnabled, (mask & 0x10) != 0 ? null : promotionType);
    }

    public VaultSelectorItem(
        @NonNull String displayName,
        @NonNull VaultEntity vault,
        boolean isSelected,
        boolean isEnabled,
        @Nullable PromotionType promotionType
    ) {
        // View type 2 is what getItemViewType returns for this row.
        super(2, null);
        this.displayName = displayName;
        this.vault = vault;
        this.isSelected = isSelected;
        this.isEnabled = isEnabled;
        this.promotionType = promotionType;
    }

    // Each mask bit keeps the current value of the matching property
    public static VaultSelectorItem copy$default(
        VaultSelectorItem item,
        String displayName,
        VaultEntity vault,
        boolean isSelected,
        boolean isEnabled,
        PromotionType promotionType,
        int mask,
        Object marker
    ) {
        // Example: mask 0x05 keeps the current displayName and isSelected and takes vault,
        // isEnabled and promotionType from the arguments; mask 0 uses every argument.
        return item.copy(
            (mask & 1) != 0 ? item.displayName : displayName,
            (mask & 2) != 0 ? item.vault : vault,
            (mask & 4) != 0 ? item.isSelected : isSelected,
            (mask & 8) != 0 ? item.isEnabled : isEnabled,
            (mask & 0x10) != 0 ? item.promotionType : promotionType
        );
    }

    @NonNull
    public final VaultSelectorItem copy(
        @NonNull String displayName,
        @NonNull VaultEntity vault,
        boolean isSelected,
        boolean isEnabled,
        @Nullable PromotionType promotionType
    ) {
        // Always returns a new instance and leaves the receiver unchanged.
        return new VaultSelectorItem(displayName, vault, isSelected, isEnabled, promotionType);
    }

    @NonNull
    public final String getDisplayName() {
        return displayName;
    }

    @Nullable
    public final PromotionType getPromotionType() {
        return promotionType;
    }

    @NonNull
    public final VaultEntity getVault() {
        return vault;
    }

    public final boolean isEnabled() {
        return isEnabled;
    }

    public final boolean isSelected() {
        return isSelected;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VaultSelectorItem)) {
            return false;
        }
        VaultSelectorItem item = (VaultSelectorItem) other;
        // Fields are compared in declaration order and the first difference returns false;
        // promotionType may be null on either side.
        if (!Intrinsics.areEqual(displayName, item.displayName)) {
            return false;
        }
        if (!Intrinsics.areEqual(vault, item.vault)) {
            return false;
        }
        if (isSelected != item.isSelected) {
            return false;
        }
        if (isEnabled != item.isEnabled) {
            return false;
        }
        if (!Intrinsics.areEqual(promotionType, item.promotionType)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields in declaration order with a multiplier of 31, using the same fields
        // as equals.
        int result = (((displayName.hashCode() * 31 + vault.hashCode()) * 31 + Boolean.hashCode(isSelected)) * 31
                + Boolean.hashCode(isEnabled)) * 31;
        // A null promotionType adds 0.
        return result + (promotionType == null ? 0 : promotionType.hashCode());
    }

    @NonNull
    @Override
    public String toString() {
        return "VaultSelectorContainer(displayName=" + displayName + ", vault=" + vault + ", isSelected=" + isSelected
                + ", isEnabled=" + isEnabled + ", promotionType=" + promotionType + ")";
    }

}
