/*
 * Row holder for one vault filter. It shows the vault's name, sets the switch from whether the
 * vault is shared, and shows an upgrade icon only for a team promotion. A click on the row hands
 * the bound item to the action callback, and callers can read the switch or enable and disable the
 * row.
 */
package app.vault.ui;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.databinding.ActionRowBinding;

import callbacks.EventCallback;

import kotlin.jvm.internal.Intrinsics;

public final class VaultFilterViewHolder extends VaultViewHolder {

    private final ActionRowBinding binding;
    private final EventCallback actionCallback;

    public VaultFilterViewHolder(ActionRowBinding binding, EventCallback actionCallback) {
        super(checkedLayout(binding, actionCallback));
        this.binding = binding;
        this.actionCallback = actionCallback;
    }

    private static ConstraintLayout checkedLayout(ActionRowBinding binding, EventCallback actionCallback) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullParameter(actionCallback, "actionCallback");
        ConstraintLayout root = binding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override // VaultViewHolder
    public void bind(Object listItem) {
        bindVaultFilter((VaultFilterContainer) listItem);
    }

    /**
     * Reads the switch's current on-screen state, not the value last bound.
     */
    public final boolean isSwitchChecked() {
        return binding.actionSwitch.isChecked();
    }

    /**
     * Disables both the switch and the root so that the row ignores clicks as well.
     */
    public final void disableSwitch() {
        binding.actionSwitch.setEnabled(false);
        binding.getRoot().setEnabled(false);
    }

    public final void enableSwitch() {
        binding.actionSwitch.setEnabled(true);
        binding.getRoot().setEnabled(true);
    }

    public void bindVaultFilter(VaultFilterContainer item) {
        Intrinsics.checkNotNullParameter(item, "item");

        binding.actionTitle.setText(item.getDisplayName());
        // The checked state comes from the vault's isShared flag.
        binding.actionSwitch.setChecked(item.getVault().isShared());

        PromotionType promotionType = item.getPromotionType();
        // Only TeamPromotion shows the icon; a null or any other promotion type hides it.
        boolean promo = Intrinsics.areEqual(promotionType, PromotionType.TeamPromotion.INSTANCE);
        View imageView = binding.upgradeIcon;
        Intrinsics.checkNotNullExpressionValue(imageView, "upgradeIcon");
        imageView.setVisibility(promo ? 0 : 8);

        // Reset on every bind, so a reused row delivers the item it currently shows, not an
        // earlier one.
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                VaultFilterViewHolder.this.actionCallback.deliver(item);
            }
        });
    }
}
