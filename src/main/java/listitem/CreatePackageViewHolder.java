/*
 * RecyclerView holder for a CreatePackageItem. bindItem writes the package name into the title,
 * and a click listener set once in the constructor passes the holder's current adapter position to
 * the InteractListener.
 */
package listitem;

import android.view.View;

import databinding.CreatePackageItemBinding;
import app.quaviria.InteractListener;
import app.ui.holders.BaseHolder;

import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.Intrinsics;

public final class CreatePackageViewHolder extends BaseHolder {
    private final CreatePackageItemBinding binding;

    public CreatePackageViewHolder(CreatePackageItemBinding binding, InteractListener interactListener) {
        super(binding.getRoot());
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullParameter(interactListener, "interactListener");
        this.binding = binding;
        // Set once per holder rather than on each bind; the position is read at click time, so a
        // recycled or moved holder reports the item it shows now.
        itemView.findViewById(R.id.clickable_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = CreatePackageViewHolder.this.getBindingAdapterPosition();
                // getBindingAdapterPosition() can be negative when the holder is no longer bound to a position, so such
                // clicks are dropped.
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
        // Unchecked cast: the adapter must give this holder a CreatePackageItem, or a
        // ClassCastException is thrown.
        bindItem((CreatePackageItem) item, z);
    }

    public void bindItem(CreatePackageItem item, boolean z) {
        Intrinsics.checkNotNullParameter(item, "item");
        this.binding.title.setText(item.getPackageName());
    }
}
