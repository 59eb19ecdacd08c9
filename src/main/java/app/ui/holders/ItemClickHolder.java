/*
 * Row holder that wires clickable_layout in the item view to the InteractListener, passing the
 * adapter position; bind casts the item to ItemClickEntry.
 */
package app.ui.holders;

import android.view.View;

import com.server.auditor.ssh.client.R;

import app.quaviria.InteractListener;
import app.quaviria.ItemClickEntry;

public final class ItemClickHolder extends BaseHolder {
    public ItemClickHolder(View itemView, InteractListener interactListener) {
        super(itemView);
        itemView.findViewById(R.id.clickable_layout).setOnClickListener(v -> onItemClick(ItemClickHolder.this, interactListener, v));
    }

    private static final void onActionNoop(boolean checked, long flipDuration) {
    }

    private static final void onItemClick(ItemClickHolder this$0, InteractListener interactListener, View view) {
        int adapterPosition = this$0.getBindingAdapterPosition();
        // A tap is skipped while the holder has no adapter position (-1). The listener receives a
        // callback that does nothing, so the row never animates.
        if (adapterPosition >= 0) {
            interactListener.onItemClick(adapterPosition, (chk, duration) -> onActionNoop(chk, duration));
        }
    }

    public void bindItem(ItemClickEntry item, boolean checked) {
    }

    @Override // app.ui.holders.BaseHolder
    public void bind(Object item, boolean isSelected) {
        bindItem((ItemClickEntry) item, isSelected);
    }
}
