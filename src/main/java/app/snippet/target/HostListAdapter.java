/*
 * Adapts a list of ListItemContainer objects to a RecyclerView that shows four kinds of rows:
 * tips, a create-package entry, packages and tags. Each container reports a type number,
 * RecyclerView passes it back to onCreateViewHolder to pick a binding and holder, and
 * onBindViewHolder pairs that holder with the container at the same index. The containers list is
 * the one given to the constructor, so setItems refills the caller's own list, and every holder
 * receives the same interaction listener.
 */
package app.snippet.target;

import listitem.CreatePackageItem;
import listitem.CreatePackageViewHolder;
import listitem.ListItemContainer;
import listitem.PackageItemContainer;
import listitem.PackageViewHolder;
import listitem.TagContainer;
import listitem.TagViewHolder;
import listitem.TipContainer;
import listitem.TipViewHolder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import databinding.CreatePackageItemBinding;
import databinding.PackageItemBinding;
import databinding.TagItemBinding;
import databinding.TipItemBinding;

import app.quaviria.InteractListener;

import app.ui.holders.BaseHolder;

import app.ui.adapters.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public final class HostListAdapter extends BaseListAdapter {

    public static final Companion Companion = new Companion();
    /**
     * Raw list of ListItemContainer entries; every read casts to that type, so any other entry
     * fails with ClassCastException.
     */
    private final ArrayList containers;
    private final InteractListener itemListener;

    @Override
    public int getItemCount() {
        return containers.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Returns the container's own type, which must be 0 to 3 for onCreateViewHolder to accept
        // it.
        return ((ListItemContainer)containers.get(i)).getType();
    }

    @Override
    protected Integer findPositionById(long id) {
        Integer position = null;
        int i = 0;
        for(int size = this.containers.size(); i < size; ++i) {
            long itemId = this.getItemId(i);
            if (itemId == id) {
                position = i;
                break;
            }
        }

        return position;
    }

    public void bindItem(BaseHolder holder, int position) {
        Object item = this.containers.get(position);
        ListItemContainer containerItem = (ListItemContainer)item;
        // A holder and container of unmatched kinds bind nothing, so the row keeps whatever it
        // showed before.
        if (holder instanceof TipViewHolder && containerItem instanceof TipContainer) {
            ((TipViewHolder)holder).bind((TipContainer)containerItem, false);
        } else if (holder instanceof CreatePackageViewHolder && containerItem instanceof CreatePackageItem) {
            ((CreatePackageViewHolder)holder).bind((CreatePackageItem)containerItem, false);
        } else if (holder instanceof PackageViewHolder && containerItem instanceof PackageItemContainer) {
            ((PackageViewHolder)holder).bind((PackageItemContainer)containerItem, false);
        } else if (holder instanceof TagViewHolder && containerItem instanceof TagContainer) {
            ((TagViewHolder)holder).bind((TagContainer)containerItem, false);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made by onCreateViewHolder is a BaseHolder, so this cast holds for holders
        // from this adapter.
        BaseHolder castHolder = (BaseHolder)holder;
        this.bindItem(castHolder, position);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        BaseHolder holder;

        // The value named position is the view type from getItemViewType, not a list index.
        switch(position) {
            case 0:
                TipItemBinding binding = TipItemBinding.inflate(inflater, viewGroup, false);
                holder = (BaseHolder)(new TipViewHolder(binding, this.itemListener));
                break;
            case 1:
                CreatePackageItemBinding createBinding = CreatePackageItemBinding.inflate(inflater, viewGroup, false);
                holder = (BaseHolder)(new CreatePackageViewHolder(createBinding, this.itemListener));
                break;
            case 2:
                PackageItemBinding packageBinding = PackageItemBinding.inflate(inflater, viewGroup, false);
                holder = (BaseHolder)(new PackageViewHolder(packageBinding, this.itemListener));
                break;
            case 3:
                TagItemBinding tagBinding = TagItemBinding.inflate(inflater, viewGroup, false);
                holder = (BaseHolder)(new TagViewHolder(tagBinding, this.itemListener));
                break;
            // Any type outside 0 to 3 throws, so a new container type needs its own case here.
            default:
                throw new IllegalArgumentException("Unsupported view type");
        }

        return holder;
    }

    public HostListAdapter(ArrayList containerList, InteractListener onItemInteractListener) {
        super();
        this.containers = containerList;
        this.itemListener = onItemInteractListener;
    }

    public final void setItems(List list) {
        this.containers.clear();
        this.containers.addAll(list);
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
