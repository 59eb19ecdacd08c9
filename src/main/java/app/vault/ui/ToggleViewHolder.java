/*
 * Row holder for a progress-row binding that shows or hides the whole row according to a
 * FilterHeaderItem's visibility flag.
 */
package app.vault.ui;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.databinding.ProgressRowBinding;

import kotlin.jvm.internal.Intrinsics;

public final class ToggleViewHolder extends VaultViewHolder {

    private final ProgressRowBinding binding;

    public ToggleViewHolder(ProgressRowBinding binding) {
        super(checkedLayout(binding));
        this.binding = binding;
    }

    /**
     * A static helper, so the null check on binding runs before the superclass constructor
     * receives the root view.
     */
    private static ConstraintLayout checkedLayout(ProgressRowBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        ConstraintLayout root = binding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override // VaultViewHolder
    public void bind(Object listItem) {
        // Passing any item that is not a FilterHeaderItem throws ClassCastException.
        bindFilterHeader((FilterHeaderItem) listItem);
    }

    public void bindFilterHeader(FilterHeaderItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // 0 is View.VISIBLE and 8 is View.GONE, so a hidden row takes up no space.
        binding.getRoot().setVisibility(item.isVisible() ? 0 : 8);
    }
}
