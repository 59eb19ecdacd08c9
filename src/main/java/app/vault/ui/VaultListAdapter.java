/*
 * Feeds a RecyclerView with upgrade rows and vault filter rows, whose holders are both given the
 * same EventCallback. submitItems replaces the list as a whole, and each item's own view type
 * picks the holder. bindItem checks the item's class against the holder before binding. getItemId
 * supplies stable IDs built from vault IDs or, for other rows, from negative numbers.
 */
package app.vault.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ActionRowBinding;
import app.databinding.VaultRowBinding;

import callbacks.EventCallback;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VaultListAdapter extends RecyclerView.Adapter {
    @NonNull
    private final EventCallback actionCallback;

    @NonNull
    private final List items;

    public static final VaultListAdapterCompanion Companion = new VaultListAdapterCompanion(null);

    public static final int defaultSpacing = 8;

    public VaultListAdapter(@NonNull EventCallback actionCallback) {
        this.actionCallback = actionCallback;
        this.items = new ArrayList();
        // Turning on stable IDs makes RecyclerView reuse rows by getItemId, which must then give
        // each item a distinct value.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public VaultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VaultRowBinding binding;
        LayoutInflater layoutInflater;
        ActionRowBinding actionRowBinding;
        Intrinsics.checkNotNullParameter(parent, "parent");
        VaultViewHolder vh;
        // Only view types 0 and 1 are built here; an item reporting any other type makes this
        // throw when its row is created.
        switch (viewType) {
            case 0:
                layoutInflater = LayoutInflater.from(parent.getContext());
                binding = VaultRowBinding.inflate(layoutInflater, parent, false);
                Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
                vh = new UpgradeViewHolder(binding, this.actionCallback);
                break;
            case 1:
                actionRowBinding = ActionRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                Intrinsics.checkNotNullExpressionValue(actionRowBinding, "inflate(...)");
                // The filter holder gets the action row layout and the same callback as the
                // upgrade holder.
                vh = new VaultFilterViewHolder(actionRowBinding, this.actionCallback);
                break;
            default:
                throw new IllegalArgumentException("Unsupported view type");
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        VaultViewHolder viewHolder = (VaultViewHolder) holder;
        bindItem(viewHolder, i);
    }

    public void bindItem(@NonNull VaultViewHolder vaultViewHolder, int position) {
        Intrinsics.checkNotNullParameter(vaultViewHolder, "holder");
        Object item = this.items.get(position);
        // A mismatched item class leaves the holder showing whatever it last bound.
        if (vaultViewHolder instanceof UpgradeViewHolder) {
            bindTyped(vaultViewHolder, item, UpgradeItem.class);
        } else if (vaultViewHolder instanceof VaultFilterViewHolder) {
            bindTyped(vaultViewHolder, item, VaultFilterContainer.class);
        }
    }

    private void bindTyped(VaultViewHolder vaultViewHolder, Object item, Class cls) {
        if (cls.isInstance(item)) {
            Object castedItem = cls.cast(item);
            // After isInstance has succeeded this is always true, since isInstance rejects null.
            if (castedItem != null) {
                vaultViewHolder.bind(castedItem);
            }
        }
    }

    public void submitItems(@NonNull List newVaults) {
        Intrinsics.checkNotNullParameter(newVaults, "newVaults");
        // Clearing and then copying means the adapter holds its own list, so the caller's list can
        // change afterwards without affecting it.
        this.items.clear();
        this.items.addAll(newVaults);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int i) {
        int viewType;
        try {
            Object item = this.items.get(i);
            if (item instanceof VaultFilterContainer) {
                // Example: a vault with ID 42 keeps ID 42, while one with no ID at position 5 gets
                // -1029.
                Long id = ((VaultFilterContainer) item).getVault().getId();
                // A vault without an ID maps to -1024 minus its position, so such rows stay distinct.
                return id != null ? id.longValue() : -1024L - i;
            } else if (item instanceof VaultSelectorItem) {
                Long id = ((VaultSelectorItem) item).getVault().getId();
                return id != null ? id.longValue() : -1024L - i;
            } else if (item instanceof UpgradeItem) {
                // Non-vault rows use a negative ID derived from their view type.
                viewType = ((ListItem) item).getViewType();
                // A view type of 0 gives -2.
                return -2L - viewType;
            } else if (item instanceof FilterHeaderItem) {
                viewType = ((ListItem) item).getViewType();
                return -2L - viewType;
            }
            // Any other item class throws here, while a position past the end is caught below and
            // yields -1.
            throw new NoWhenBranchMatchedException();
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }

    @Override
    public int getItemViewType(int i) {
        // Fails with ClassCastException for an item that is not a ListItem.
        return ((ListItem) this.items.get(i)).getViewType();
    }

    /**
     * Holds no members; the constructor taking a marker only forwards to the private one.
     */
    public static final class VaultListAdapterCompanion {
        public VaultListAdapterCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private VaultListAdapterCompanion() {}
    }

}
