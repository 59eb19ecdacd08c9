/*
 * Feeds a RecyclerView with a mixed list of vault rows. submitItems replaces the whole list, and
 * getItemViewType reads each item's own view type. onCreateViewHolder turns that type into a
 * matching holder, and bindItem passes the item on only when it has the class that holder expects.
 * Stable IDs come from vault IDs for vault items and from negative numbers for the other rows. The
 * upgrade and selector holders both receive the same ResultCallback.
 */
package app.vault.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.ResultCallback;

import app.databinding.ProgressRowBinding;
import app.databinding.PromotionRowBinding;
import app.databinding.VaultRowBinding;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

public final class VaultItemsAdapter extends RecyclerView.Adapter {
    private final ResultCallback actionCallback;
    private final List items;

    public VaultItemsAdapter(@NonNull ResultCallback actionCallback) {
        this.actionCallback = actionCallback;
        this.items = new ArrayList();
        // Stable IDs let RecyclerView match rows across full-list refreshes, which relies on
        // getItemId returning a distinct value for each item.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public VaultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VaultRowBinding binding;
        LayoutInflater layoutInflater;
        Intrinsics.checkNotNullParameter(parent, "parent");
        VaultViewHolder vh;
        // Types 0, 2 and 3 are handled; type 1 or any other value throws when its row is created.
        switch (viewType) {
            case 0 -> {
                layoutInflater = LayoutInflater.from(parent.getContext());
                binding = VaultRowBinding.inflate(layoutInflater, parent, false);
                Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
                vh = new UpgradeViewHolder(binding, actionCallback);
            }
            case 2 -> // VaultSelectorViewHolder
                vh = new VaultSelectorViewHolder(
                    PromotionRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false),
                    actionCallback
                );
            case 3 -> // ToggleViewHolder
                vh = new ToggleViewHolder(ProgressRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            default -> throw new IllegalArgumentException("Unsupported view type");
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        VaultViewHolder vaultViewHolder = (VaultViewHolder) holder;
        bindItem(vaultViewHolder, i);
    }

    public void bindItem(@NonNull VaultViewHolder vaultViewHolder, int position) {
        Intrinsics.checkNotNullParameter(vaultViewHolder, "holder");
        Object item = items.get(position);
        // Each holder class accepts one item class; when the item at this position has another
        // class, nothing is bound and the holder keeps its earlier contents.
        if (vaultViewHolder instanceof UpgradeViewHolder) bindTyped(vaultViewHolder, item, UpgradeItem.class);
        else if (vaultViewHolder instanceof VaultSelectorViewHolder) bindTyped(vaultViewHolder, item, VaultSelectorItem.class);
        else if (vaultViewHolder instanceof ToggleViewHolder) bindTyped(vaultViewHolder, item, FilterHeaderItem.class);
    }

    private void bindTyped(VaultViewHolder vaultViewHolder, Object item, Class cls) {
        // isInstance is false for null, so a null item is skipped as well.
        if (cls.isInstance(item)) {
            Object castedItem = cls.cast(item);
            if (castedItem != null) vaultViewHolder.bind(castedItem);
        }
    }

    public void submitItems(@NonNull List newVaultContainers) {
        Intrinsics.checkNotNullParameter(newVaultContainers, "newVaultContainers");
        // Items are copied into the adapter's own list, so later changes to the caller's list are
        // not seen; notifyDataSetChanged then redraws every row.
        items.clear();
        items.addAll(newVaultContainers);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        int viewType;
        try {
            Object item = items.get(i);
            if (item instanceof VaultFilterContainer) {
                // Example: position 3 with a null vault ID gives -1027.
                Long id = ((VaultFilterContainer) item).getVault().getId();
                // A vault without an ID maps to -1024 minus its position, so such rows stay distinct.
                return id != null ? id.longValue() : -1024L - i;
            }
            if (item instanceof VaultSelectorItem) {
                Long id = ((VaultSelectorItem) item).getVault().getId();
                return id != null ? id.longValue() : -1024L - i;
            }
            if (item instanceof UpgradeItem) {
                // An item with view type 0 gets ID -2.
                viewType = ((ListItem) item).getViewType();
                // Non-vault rows use a negative ID derived from their view type.
                return -2L - viewType;
            }
            if (item instanceof FilterHeaderItem) {
                viewType = ((ListItem) item).getViewType();
                return -2L - viewType;
            }
            // Items of any other class throw here; a position outside the list is caught below and
            // returns -1 instead.
            throw new NoWhenBranchMatchedException();
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }

    @Override
    public int getItemViewType(int i) {
        // Every item must be a ListItem, or this cast fails.
        return ((ListItem) items.get(i)).getViewType();
    }
}
