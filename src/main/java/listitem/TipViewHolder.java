/*
 * RecyclerView holder for a TipContainer that shows its tip text and reports taps on
 * clickable_layout to the InteractListener with the current adapter position.
 */
package listitem;

import android.view.View;

import databinding.TipItemBinding;
import app.quaviria.InteractListener;
import app.ui.holders.BaseHolder;

import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.Intrinsics;

public final class TipViewHolder extends BaseHolder {
    private final TipItemBinding binding;

    public TipViewHolder(TipItemBinding binding, InteractListener interactListener) {
        super(binding.getRoot());
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullParameter(interactListener, "interactListener");
        this.binding = binding;
        // Installed once in the constructor. The position is looked up on each click, and a
        // negative value, meaning no bound position, skips the listener call.
        itemView.findViewById(R.id.clickable_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = TipViewHolder.this.getBindingAdapterPosition();
                if (position >= 0) {
                    // the interaction result is not used here
                    interactListener.onItemClick(position, (result, id) -> {
                    });
                }
            }
        });
    }

    @Override
    public void bind(Object item, boolean z) {
        // Unchecked cast: an item that is not a TipContainer throws ClassCastException here.
        bindItem((TipContainer) item, z);
    }

    public void bindItem(TipContainer item, boolean z) {
        Intrinsics.checkNotNullParameter(item, "item");
        this.binding.title.setText(item.getTipTitle());
    }
}
