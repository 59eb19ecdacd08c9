/*
 * Row holder that sends taps on the bound layout's clickable area to the InteractListener by
 * adapter position; bind casts the item to ActionItemEntry and passes it to bindItem.
 */
package app.ui.holders;

import android.view.View;

import app.databinding.ActionItemBinding;

import app.quaviria.ActionItemEntry;
import app.quaviria.InteractListener;

public final class ActionItemHolder extends BaseHolder {
    public ActionItemHolder(ActionItemBinding binding, InteractListener interactListener) {
        super(binding.getRoot());
        binding.clickableLayout.setOnClickListener(v -> onItemClick(ActionItemHolder.this, interactListener, v));
    }

    private static final void onActionNoop(boolean checked, long flipDuration) {
    }

    private static final void onItemClick(ActionItemHolder this$0, InteractListener interactListener, View view) {
        int adapterPosition = this$0.getBindingAdapterPosition();
        // Taps are ignored while the holder has no adapter position (-1). The listener receives a
        // callback that does nothing, so no check animation follows the click.
        if (adapterPosition >= 0) {
            interactListener.onItemClick(adapterPosition, (chk, duration) -> onActionNoop(chk, duration));
        }
    }

    public void bindItem(ActionItemEntry item, boolean checked) {
    }

    @Override // app.ui.holders.BaseHolder
    public void bind(Object item, boolean isSelected) {
        // The adapter must supply an ActionItemEntry here, or the cast throws ClassCastException.
        bindItem((ActionItemEntry) item, isSelected);
    }
}
