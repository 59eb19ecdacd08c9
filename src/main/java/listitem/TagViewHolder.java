/*
 * RecyclerView holder for a TagContainer. bindItem puts the tag title in the title view, and taps
 * on clickable_layout send the holder's adapter position to the InteractListener.
 */
package listitem;

import android.view.View;

import databinding.TagItemBinding;
import app.quaviria.InteractListener;
import app.ui.holders.BaseHolder;

import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.Intrinsics;

public final class TagViewHolder extends BaseHolder {
    private final TagItemBinding binding;

    public TagViewHolder(TagItemBinding binding, InteractListener interactListener) {
        super(binding.getRoot());
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullParameter(interactListener, "interactListener");
        this.binding = binding;
        itemView.findViewById(R.id.clickable_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = TagViewHolder.this.getBindingAdapterPosition();
                // A negative position means the holder is no longer bound to an item, and the
                // click is dropped.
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
        // Casts without a check, so the adapter must route only TagContainer items to this holder.
        bindItem((TagContainer) item, z);
    }

    public void bindItem(TagContainer item, boolean z) {
        Intrinsics.checkNotNullParameter(item, "item");
        this.binding.title.setText(item.getTagTitle());
    }
}
