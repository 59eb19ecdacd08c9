/*
 * Makes a list row clickable: a click on its clickable layout sends the row's adapter position to
 * the shared listener, along with a callback the listener can use to report back a flag and an
 * item id.
 */
package app.ui.holders;

import android.view.View;

import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.Intrinsics;

import app.quaviria.ListItem;
import app.quaviria.InteractListener;

public final class ClickableViewHolder extends BaseHolder {

    public ClickableViewHolder(
            final View itemView,
            final InteractListener interactListener
    ) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        Intrinsics.checkNotNullParameter(interactListener, "interactListener");
        itemView.findViewById(R.id.clickable_layout).setOnClickListener(view -> {
            // The position is read at click time rather than stored, because the holder is reused
            // for other rows; a negative value means the holder is no longer bound, so the click
            // is dropped.
            final int position = ClickableViewHolder.this.getBindingAdapterPosition();
            if (position >= 0) {
                interactListener.onItemClick(position, (itemVisible, itemId) -> {
                    onItemSelected(itemVisible, itemId);
                });
            }
        });
    }

    @Override
    public void bind(final Object item, final boolean itemVisible) {
        bindItem((ListItem) item, itemVisible);
    }

    public void bindItem(final ListItem item, final boolean itemVisible) {
        Intrinsics.checkNotNullParameter(item, "item");
    }

    private static void onItemSelected(
            final boolean selected,
            final long itemId
    ) {
    }
}
