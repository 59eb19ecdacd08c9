/*
 * RecyclerView holder for a PackageItemContainer. It shows the package label as the title and a
 * pluralised snippet count as the footer, and reports clicks on clickable_layout to the
 * InteractListener by adapter position.
 */
package listitem;

import android.view.View;

import databinding.PackageItemBinding;
import app.quaviria.InteractListener;
import app.ui.holders.BaseHolder;

import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.Intrinsics;

public final class PackageViewHolder extends BaseHolder {
    private final PackageItemBinding binding;

    public PackageViewHolder(PackageItemBinding binding, InteractListener interactListener) {
        super(binding.getRoot());
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullParameter(interactListener, "interactListener");
        this.binding = binding;
        itemView.findViewById(R.id.clickable_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = PackageViewHolder.this.getBindingAdapterPosition();
                // getBindingAdapterPosition() is negative when the holder is not bound to a
                // position, so such clicks are ignored.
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
        bindItem((PackageItemContainer) item, z);
    }

    public void bindItem(PackageItemContainer item, boolean z) {
        Intrinsics.checkNotNullParameter(item, "item");
        item.getPackageItem().isShared();
        this.binding.title.setText(item.getPackageItem().getLabel());
        // The snippet count serves both as the plural selector and as the format argument; under
        // English plural rules a count of 1 picks the one form and 5 picks the other form.
        String quantityString = itemView.getContext().getResources().getQuantityString(R.plurals.packages_footer_plurals, item.getPackageItem().getSnippetsCount(), Integer.valueOf(item.getPackageItem().getSnippetsCount()));
        Intrinsics.checkNotNullExpressionValue(quantityString, "getQuantityString(...)");
        this.binding.footer.setText(quantityString);
    }
}
