/*
 * Row holder that sends taps on its clickable layout to the InteractListener by adapter position;
 * bind casts the item to ActionEntry and passes it to bindItem.
 */
package app.ui.holders;

import android.view.View;

import app.databinding.ActionBinding;

import app.quaviria.ActionEntry;
import app.quaviria.InteractListener;

public final class ActionHolder extends BaseHolder {
    public ActionHolder(ActionBinding binding, InteractListener interactListener) {
        super(binding.getRoot());
        binding.clickableLayout.setOnClickListener(v -> onItemClick(ActionHolder.this, interactListener, v));
    }

    private static final void onActionNoop(boolean checked, long flipDuration) {
    }

    private static final void onItemClick(ActionHolder this$0, InteractListener interactListener, View view) {
        int adapterPosition = this$0.getBindingAdapterPosition();
        // A negative position (RecyclerView's NO_POSITION, -1) means the holder is not bound to an
        // item, so the tap is dropped. The callback handed to the listener ignores the checked
        // flag and duration, so this row never flips.
        if (adapterPosition >= 0) {
            interactListener.onItemClick(adapterPosition, (chk, duration) -> onActionNoop(chk, duration));
        }
    }

    public void bindItem(ActionEntry item, boolean isSelected) {
    }

    @Override // app.ui.holders.BaseHolder
    public void bind(Object item, boolean isSelected) {
        // Any item that is not an ActionEntry throws ClassCastException here.
        bindItem((ActionEntry) item, isSelected);
    }
}
