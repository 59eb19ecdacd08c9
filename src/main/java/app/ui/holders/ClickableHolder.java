/*
 * Holder whose whole root view runs a single no-argument callback on each click, without looking
 * up an adapter position; bind casts the item to ClickableEntry.
 */
package app.ui.holders;

import android.view.View;

import app.databinding.ClickableBinding;

import kotlin.jvm.functions.Function0;

import app.quaviria.ClickableEntry;

public final class ClickableHolder extends BaseHolder {
    private final ClickableBinding binding;

    public ClickableHolder(ClickableBinding binding, Function0 onClick) {
        super(binding.getRoot());
        View itemView = binding.getRoot();
        this.binding = binding;
        // Clicks go to the root view itself, not to a child layout.
        itemView.setOnClickListener(v -> onItemClick(onClick, v));
    }

    private static final void onItemClick(Function0 onClick, View it) {
        // Every click invokes the callback, whatever the holder's position or bound item.
        onClick.invoke();
    }

    public void bindItem(ClickableEntry item, boolean isSelected) {
    }

    @Override // app.ui.holders.BaseHolder
    public void bind(Object item, boolean isSelected) {
        bindItem((ClickableEntry) item, isSelected);
    }
}
