/*
 * Shows KnownHostItem rows for a RecyclerView over a list the adapter holds by reference, so
 * changes the caller makes to that list appear once the adapter is notified. Each row's stable id
 * is its known host's id, and findPositionById searches by that id. The search query is set from
 * outside and copied into each holder at bind time, where bindContent chooses plain or highlighted
 * address text.
 */
package knownhosts;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.hostmenu.TextHighlighter;
import app.hostmenu.ThemeUtils;
import app.quaviria.InteractListener;
import app.ui.adapters.BaseListAdapter;
import app.ui.holders.BaseItemHolder;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.KnownHost;

import java.util.List;
import java.util.Locale;

/**
 * Shows the known hosts of a list shared with the fragment: the address, with the search query
 * highlighted, over the aliases of the saved hosts that have the same address.
 */
public class KnownHostsAdapter extends BaseListAdapter {

    /**
     * Raw list: every element must be a KnownHostItem, because getItemId and bindContent cast to
     * it without checking.
     */
    private final List items;
    private final InteractListener itemListener;

    private long animationDuration;
    private String searchQuery = "";

    public KnownHostsAdapter(List items, InteractListener itemListener) {
        this.items = items;
        this.itemListener = itemListener;
        // Stable ids come from getItemId below, so each host id should appear only once in the
        // list.
        setHasStableIds(true);
    }

    /**
     * Linear scan over the row ids: with hosts of ids 7 and 9 in that order, id 9 gives position
     * 1, and an id not in the list gives null.
     */
    @Nullable
    @Override
    protected Integer findPositionById(long id) {
        for (int position = 0; position < items.size(); position++) {
            if (getItemId(position) == id) {
                return position;
            }
        }
        return null;
    }

    /**
     * Applies only to rows bound after this call. Rows already on screen keep their old text until
     * they are bound again.
     */
    public void setSearchQuery(String query) {
        searchQuery = query;
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    public boolean isItemSelected(int position) {
        return isSelected(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return ((KnownHostItem) items.get(position)).host.getId();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.known_hosts_item, parent, false);
        return new ItemViewHolder(view, itemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // The holder is a static class with no access to the adapter, so the current query is
        // copied into it before bind.
        itemHolder.searchQuery = searchQuery;
        itemHolder.bind(items.get(position), isSelected(position));
    }

    private static class ItemViewHolder extends BaseItemHolder {

        String searchQuery;

        ItemViewHolder(View itemView, InteractListener itemListener) {
            super(itemView, itemListener);
        }

        @Override
        protected void bindContent(Object content, boolean isSelected) {
            KnownHostItem item = (KnownHostItem) content;
            String address = item.host.getHost();

            // Only a query found in the address is highlighted: the highlighter needs a match.
            if (!TextUtils.isEmpty(searchQuery) && address != null
                && address.toLowerCase(Locale.ENGLISH)
                    .contains(searchQuery.toLowerCase(Locale.ENGLISH))) {
                int color = ThemeUtils.resolveThemeColor(
                    itemView.getContext(), android.R.attr.colorAccent
                );
                getHeaderView().setText(
                    TextHighlighter.companion.highlight(address, searchQuery, color, color)
                );
            } else {
                // Runs for an empty or null query, a null address, or a query that is not in the
                // address. For example, query "10.0" against address "example.org" ends up here,
                // and the address is shown as it is.
                getHeaderView().setText(address);
            }
            // The alias line is set on every bind, so a reused holder never keeps another host's
            // aliases.
            getFooterView().setText(item.alias);
        }
    }

    /**
     * A known host with the aliases of the saved hosts at its address, joined by ", ".
     */
    public static class KnownHostItem {

        public final KnownHost host;
        public final String alias;

        public KnownHostItem(KnownHost host, String alias) {
            this.host = host;
            this.alias = alias;
        }

        /**
         * A saved host at the same address gave this item its alias text.
         */
        public boolean isInHosts() {
            // Null and "" both count as not in hosts, because TextUtils.isEmpty returns true for
            // both.
            return !TextUtils.isEmpty(alias);
        }
    }
}
