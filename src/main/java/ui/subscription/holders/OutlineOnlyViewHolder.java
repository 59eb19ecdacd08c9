/*
 * Binds a billing row that shows only an outline, visible while the item is selected and GONE
 * otherwise. bind casts the item to OutlineOnlyItem, so any other type throws ClassCastException.
 */
package ui.subscription.holders;

import android.view.View;

import androidx.annotation.NonNull;

import app.databinding.OutlineOnlyBinding;

import billing.OutlineOnlyItem;

import kotlin.jvm.internal.Intrinsics;

public final class OutlineOnlyViewHolder extends BillingItemViewHolder {
    private final OutlineOnlyBinding binding;

    public OutlineOnlyViewHolder(@NonNull OutlineOnlyBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    @Override
    public void bind(Object item, boolean isParentScrolling) {
        bindOutline((OutlineOnlyItem) item, isParentScrolling);
    }

    public void bindOutline(@NonNull OutlineOnlyItem item, boolean isParentScrolling) {
        View outline = binding.outline;
        Intrinsics.checkNotNullExpressionValue(outline, "outline");
        // GONE rather than INVISIBLE, so an unselected outline takes no layout space.
        outline.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
    }
}
