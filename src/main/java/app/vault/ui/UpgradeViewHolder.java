/*
 * Row holder for an upgrade entry. It chooses which of two icons to show from the item's flag and
 * reports a click on the row to a callback.
 */
package app.vault.ui;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.databinding.VaultRowBinding;

import callbacks.Callback;

import kotlin.jvm.internal.Intrinsics;

public final class UpgradeViewHolder extends VaultViewHolder {

    private final VaultRowBinding binding;

    private final Callback clickListener;

    public UpgradeViewHolder(VaultRowBinding binding, Callback clickListener) {
        super(checkedLayout(binding, clickListener));
        this.binding = binding;
        this.clickListener = clickListener;
    }

    /**
     * Checks both constructor arguments for null before the superclass constructor receives the
     * root view.
     */
    private static ConstraintLayout checkedLayout(VaultRowBinding binding, Callback clickListener) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullParameter(clickListener, "clickListener");
        ConstraintLayout root = binding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override // VaultViewHolder
    public void bind(Object listItem) {
        bindUpgradeItem((UpgradeItem) listItem);
    }

    public void bindUpgradeItem(UpgradeItem item) {
        Intrinsics.checkNotNullParameter(item, "item");

        boolean showUpgrade = item.getUpgradeAvailable();

        VaultRowBinding vaultRowBinding = binding;
        View imageView = vaultRowBinding.upgradeIcon;
        Intrinsics.checkNotNullExpressionValue(imageView, "upgradeIcon");
        // Exactly one icon is shown: true shows the upgrade icon and hides the external-link icon,
        // and false does the reverse.
        imageView.setVisibility(showUpgrade ? 0 : 8);
        View imageView2 = vaultRowBinding.externalLinkIcon;
        Intrinsics.checkNotNullExpressionValue(imageView2, "externalLinkIcon");
        imageView2.setVisibility(showUpgrade ? 8 : 0);

        // The listener is replaced on every bind, so a reused holder never stacks listeners. A
        // click calls notifyDone whatever the flag is.
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UpgradeViewHolder.this.clickListener.notifyDone();
            }
        });
    }
}
