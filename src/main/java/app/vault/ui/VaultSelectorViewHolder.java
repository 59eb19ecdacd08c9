/*
 * Binds a VaultSelectorItem to a promotion row layout and reports taps on enabled rows to the
 * ResultCallback. bind casts the generic item, and bindItem then sets the name and the selected
 * and upgrade icons. Finally it either enables the row with a click handler or disables it with an
 * empty one.
 */
package app.vault.ui;

import android.view.View;

import androidx.annotation.NonNull;

import app.databinding.PromotionRowBinding;

import callbacks.ResultCallback;

import kotlin.jvm.internal.Intrinsics;

public final class VaultSelectorViewHolder extends VaultViewHolder {
    @NonNull
    private final PromotionRowBinding binding;

    @NonNull
    private final ResultCallback actionCallback;

    public VaultSelectorViewHolder(
        @NonNull PromotionRowBinding binding,
        @NonNull ResultCallback actionCallback
    ) {
        super(binding.getRoot());
        Intrinsics.checkNotNullExpressionValue(binding.getRoot(), "getRoot(...)");
        this.binding = binding;
        this.actionCallback = actionCallback;
    }

    public void bindItem(@NonNull VaultSelectorItem item) {
        Intrinsics.checkNotNullParameter(item, "item");

        binding.vaultName.setText(item.getDisplayName());
        // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether or not
        // a row is selected.
        setSelectedVisibility(item.isSelected());

        View upgradeIcon = binding.upgradeIcon;
        Intrinsics.checkNotNullExpressionValue(upgradeIcon, "upgradeIcon");
        // Shown only for the TeamPromotion singleton; a null promotion hides it.
        upgradeIcon.setVisibility(
            Intrinsics.areEqual(item.getPromotionType(), PromotionType.TeamPromotion.INSTANCE) ? View.VISIBLE : View.GONE
        );

        if (item.isEnabled()) {
            binding.vaultIcon.setEnabled(true);
            binding.vaultName.setEnabled(true);
            binding.selectedIcon.setEnabled(true);
            // The click handler passes the bound item itself to the callback.
            binding.getRoot().setOnClickListener(view -> notifyItemClicked(this, item, view));
        } else {
            // The views are disabled here and re-enabled above when a recycled holder
            // later binds an enabled item.
            disableInteraction();
        }
    }

    @Override
    public void bind(@NonNull Object item) {
        // Throws ClassCastException for anything other than a VaultSelectorItem.
        bindItem((VaultSelectorItem) item);
    }

    private static void notifyItemClicked(VaultSelectorViewHolder holder, VaultSelectorItem item, View _view) {
        holder.actionCallback.onResult(item);
    }

    private void setSelectedVisibility(boolean isSelected) {
        binding.selectedIcon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }

    private void disableInteraction() {
        binding.vaultIcon.setEnabled(false);
        binding.vaultName.setEnabled(false);
        binding.selectedIcon.setEnabled(false);
        // Replacing the listener instead of keeping the old one stops a recycled row from still
        // reporting taps for an item it showed earlier.
        binding.getRoot().setOnClickListener(view -> onNoOpClick(view));
    }

    private static void onNoOpClick(View _view) {
    }
}
