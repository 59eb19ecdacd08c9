/*
 * Row holder that finds clickable_layout in the item view and sends its taps to the
 * InteractListener by adapter position; bind casts the item to ClickableItemEntry.
 */
package app.ui.holders;

import android.view.View;

import com.server.auditor.ssh.client.R;

import app.quaviria.ClickableItemEntry;
import app.quaviria.InteractListener;

public final class ClickableItemHolder extends BaseHolder {
    public ClickableItemHolder(View itemView, InteractListener interactListener) {
        super(itemView);
        // The item view must contain clickable_layout, since the result of the lookup is used
        // without a null check.
        itemView.findViewById(R.id.clickable_layout).setOnClickListener(v -> onItemClick(ClickableItemHolder.this, interactListener, v));
    }

    private static final void onActionNoop(boolean checked, long flipDuration) {
    }

    private static final void onItemClick(ClickableItemHolder this$0, InteractListener interactListener, View view) {
        int adapterPosition = this$0.getBindingAdapterPosition();
        // Positions below zero mean no bound item, so the tap is skipped. The callback passed
        // along does nothing, so no flip follows.
        if (adapterPosition >= 0) {
            interactListener.onItemClick(adapterPosition, (chk, duration) -> onActionNoop(chk, duration));
        }
    }

    public void bindItem(ClickableItemEntry item, boolean checked) {
    }

    @Override // app.ui.holders.BaseHolder
    public void bind(Object item, boolean isSelected) {
        bindItem((ClickableItemEntry) item, isSelected);
    }
}
