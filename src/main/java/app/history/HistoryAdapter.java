/*
 * Adapts a flat list of history rows for a RecyclerView, where each row is either a date header
 * (view type -1) or a used host (view type 1). HistoryFragment owns and refills the list, and the
 * adapter reads that same list in place, so every change there must be followed by a notify call.
 * Stable ids come from the host's remote id, then its local id, or from the hash of the header
 * text. The selection flag for each position comes from the base class and is passed to the holder
 * on bind.
 */
package app.history;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.BaseListAdapter;
import app.connection.ConnectionType;
import app.quaviria.InteractListener;
import app.hostmenu.ConnectionUtils;
import app.hostmenu.DateParser;
import app.icons.OsIconProvider;
import app.ui.holders.BaseHolder;
import app.ui.holders.BaseItemHolder;
import app.ui.holders.HeaderHolder;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.UsedHost;

import java.net.URI;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends BaseListAdapter {

    private final List<HistoryAdapterItem> items;
    private final InteractListener itemListener;

    /**
     * Delay in milliseconds handed to the click callback; HistoryFragment sets it to 300 before it
     * toggles a selection.
     */
    private long clickDelayMs;

    @Nullable
    @Override
    protected Integer findPositionById(long id) {
        // Linear scan that compares each row's stable id, so header and host ids are looked up in
        // one space; returns null when no row matches.
        for (int position = 0; position < items.size(); position++) {
            if (getItemId(position) == id) {
                return position;
            }
        }
        return null;
    }

    public long getClickDelay() {
        return clickDelayMs;
    }

    public void bindItem(BaseHolder holder, int position) {
        // Positions past the end bind a null, unselected item instead of throwing.
        if (position < items.size()) {
            holder.bind(items.get(position), isSelected(position));
        } else {
            holder.bind(null, false);
        }
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // -1 is the header type from HistoryAdapterItem.getItemType; every other type inflates a
        // host row.
        if (viewType == -1) {
            View view = inflater.inflate(R.layout.header, parent, false);
            return new HeaderViewHolder(view);
        }
        View view = inflater.inflate(R.layout.history_item, parent, false);
        return new ItemViewHolder(view, itemListener);
    }

    static class HeaderViewHolder extends HeaderHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object item, boolean isChecked) {
            // Only header rows are created with this holder, so the cast item carries header text.
            bindHeader((HistoryAdapterItem) item, isChecked);
        }

        public void bindHeader(HistoryAdapterItem item, boolean isChecked) {
            getHeaderText().setText(item.header);
        }
    }

    private static class ItemViewHolder extends BaseItemHolder {

        TextView dateView;
        TextView timeView;

        ItemViewHolder(final View itemView, InteractListener itemListener) {
            super(itemView, itemListener);
            dateView = itemView.findViewById(R.id.text_date);
            timeView = itemView.findViewById(R.id.text_time);
        }

        @Override
        protected void bindContent(Object item, boolean isChecked) {
            bindHistoryItem((HistoryAdapterItem) item, isChecked);
        }

        protected void bindHistoryItem(HistoryAdapterItem item, boolean isChecked) {
            UsedHost host = item.host;

            // The address prefers the formatted URI and falls back to the raw host name when the
            // URI is null.
            URI uri = host.getUri();
            String address = uri != null
                    ? ConnectionUtils.formatUriAddress(uri)
                    : host.getHost();

            // A non-empty alias wins over the address; TextUtils.isEmpty treats null and an empty
            // string alike.
            if (TextUtils.isEmpty(host.getAlias())) {
                getHeaderView().setText(address);
            } else {
                getHeaderView().setText(host.getAlias());
            }

            // Local connections get the fixed local icon, and all other types pick an icon from
            // the host's OS model.
            if (host.getType() != ConnectionType.local) {
                getIconView().setImageDrawable(
                        OsIconProvider.forOsModel(host.getOsModelType())
                                .getDrawable(getIconView().getContext())
                );
            } else {
                getIconView().setImageDrawable(
                        OsIconProvider.LOCAL.getDrawable(getIconView().getContext())
                );
            }

            // The created-at value is parsed once; the date is shown in the device's date format
            // and the time through DateUtils with FORMAT_SHOW_TIME.
            Date date = DateParser.parse(host.getCreatedAt());

            java.text.DateFormat dateFormat =
                    DateFormat.getDateFormat(getIconView().getContext());
            String dateText = dateFormat.format(date);

            String timeText = DateUtils.formatDateTime(
                    getIconView().getContext(),
                    date.getTime(),
                    DateUtils.FORMAT_SHOW_TIME
            );

            dateView.setText(dateText);
            timeView.setText(timeText);

            // Once bound, a row hides its progress view and shows the date.
            getProgressView().setVisibility(View.GONE);
            dateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One row: each constructor sets exactly one of header or host, and whether host is set
     * decides the view type.
     */
    static class HistoryAdapterItem {

        String header;
        UsedHost host;

        HistoryAdapterItem(String header) {
            this.header = header;
        }

        HistoryAdapterItem(UsedHost host) {
            this.host = host;
        }

        public int getItemType() {
            // A host gives type 1 and a header-only item gives -1, the values onCreateViewHolder
            // and getItemId test.
            if (host != null) {
                return 1;
            }
            return -1;
        }

        @Override
        public boolean equals(Object o) {
            // Equality compares both nullable fields, so two headers with the same text are equal,
            // as are two items wrapping equal hosts.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            HistoryAdapterItem that = (HistoryAdapterItem) o;

            if (host != null ? !host.equals(that.host) : that.host != null) return false;
            return header != null ? header.equals(that.header) : that.header == null;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combine; for a header item the host part is 0, so with header
            // hash h the result is 31 * h.
            int result = host != null ? host.hashCode() : 0;
            result = 31 * result + (header != null ? header.hashCode() : 0);
            return result;
        }
    }

    /**
     * The list is kept by reference, so the fragment's later clear and add calls show up here
     * directly.
     */
    public HistoryAdapter(List<HistoryAdapterItem> items, InteractListener itemListener) {
        this.items = items;
        this.itemListener = itemListener;
        // Stable ids let RecyclerView match rows across notifyDataSetChanged by their getItemId
        // value.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Host rows use the remote id when present and the local id otherwise; header rows use the
        // header string's hash widened to long. An out-of-range position throws inside
        // getItemViewType or get, and is answered with -1.
        try {
            if (getItemViewType(position) == 1) {
                if (items.get(position).host.getRemoteId() != null) {
                    return items.get(position).host.getRemoteId();
                }
                return items.get(position).host.getId();
            } else {
                return items.get(position).header.hashCode();
            }
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the item; an out-of-range position throws here, which getItemId catches.
        return items.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes through bindItem so the selection flag and the out-of-range guard apply.
        bindItem( (BaseHolder) holder, position);
    }

    public void setClickDelay(long clickDelay) {
        this.clickDelayMs = clickDelay;
    }
}
