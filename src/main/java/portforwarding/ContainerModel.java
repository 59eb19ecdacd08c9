/*
 * Adapts a list of port forwarding rules to a RecyclerView and keeps a multi-selection of row
 * positions in a sorted set. Callers toggle or clear rows through the adapter, which rebinds the
 * rows it changed. Each row holder reports taps, long presses with the last touch point and taps
 * on its stop button to OnItemInteractionListener, by adapter position. Rows show as selected
 * through their activated state, which is set on bind and by the checked callback.
 */
package portforwarding;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;

import app.quaviria.CheckedChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Rows of the port forwarding rules list with a multi-selection kept by position. A running rule
 * shows a button that stops it.
 */
public class ContainerModel extends RecyclerView.Adapter<ContainerModel.RuleViewHolder> {

    public interface OnItemInteractionListener {
        void onItemClick(int position, CheckedChangeListener checkedListener);

        boolean onItemLongClick(int position, CheckedChangeListener checkedListener);

        /** A long press at a point of the row; the point is null when it is not known. */
        boolean onItemLongClickAt(int position, Point touch, CheckedChangeListener checkedListener);

        void onDisconnectClick(int position);

        /** The selection was cleared; no row is checked any more. */
        void onIdle();
    }

    /**
     * One row of the list. Rules are the only rows the list shows (item type 1).
     */
    public static class Container {
        public static final int TYPE_RULE = 1;

        public final PFRuleViewItem item;

        public Container(PFRuleViewItem item) {
            this.item = item;
        }

        public int getItemType() {
            return TYPE_RULE;
        }

        public PFRuleViewItem getRecord() {
            return item;
        }

        public PFRuleViewItem getEntity() {
            return item;
        }
    }

    private final List<Container> containers;
    private final OnItemInteractionListener listener;
    /**
     * Sorted, so getSelectedItems lists positions in ascending order, and each position appears at
     * most once.
     */
    private final TreeSet<Integer> selected = new TreeSet<>();
    /**
     * Starts at zero and is handed back by shouldAnimate.
     */
    private long animationDelay = 0L;

    public ContainerModel(List<Container> containers, OnItemInteractionListener listener) {
        this.containers = containers;
        this.listener = listener;
    }

    /** The length of the check flip animation of the next toggles. */
    public void setAnimationDelay(long delay) {
        animationDelay = delay;
    }

    public long shouldAnimate() {
        return animationDelay;
    }

    /** Selects the row or takes it out of the selection; false for a position past the list. */
    public boolean toggleSelection(int position) {
        // Positions outside 0 to size minus 1, such as -1, change nothing and return false.
        if (position < 0 || position >= containers.size()) {
            return false;
        }
        // remove reports whether the position was present; if it was not, it is added. With {2}
        // selected, toggling 2 leaves {}, and toggling 4 then gives {4}.
        if (!selected.remove(position)) {
            selected.add(position);
        }
        // Rebinds just this row so its activated state matches the set.
        notifyItemChanged(position);
        return true;
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    /** The selected positions in ascending order. */
    public List<Integer> getSelectedItems() {
        // Returns a copy, so later toggles do not change the returned list.
        return new ArrayList<>(selected);
    }

    public int getSelectedItemCount() {
        return selected.size();
    }

    public void clearSelection() {
        selected.clear();
        // Every row is rebound because any of them may have been selected. The listener hears
        // onIdle after that.
        notifyDataSetChanged();
        listener.onIdle();
    }

    @Override
    public int getItemViewType(int position) {
        // Always 1, because every row is a rule.
        return containers.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return containers.size();
    }

    @NonNull
    @Override
    public RuleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not read, since all rows share the one layout.
        return new RuleViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pf_rule_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RuleViewHolder holder, int position) {
        // Selection is looked up by position, so the row shows the state of whatever position it
        // is bound to.
        holder.bind(containers.get(position).item, isSelected(position));
    }

    /**
     * An inner class, so its handlers reach the adapter's listener.
     */
    public class RuleViewHolder extends RecyclerView.ViewHolder {
        private final TextView label;
        private final TextView description;
        private final ImageButton disconnect;
        private final CheckedChangeListener checkedListener;
        /**
         * The point of the last ACTION_DOWN on the row. It is null until the row is first touched,
         * and is then passed as null to onItemLongClickAt.
         */
        private Point touch;

        RuleViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
            description = itemView.findViewById(R.id.description);
            disconnect = itemView.findViewById(R.id.disconnect_button);
            // Shows the checked state through the activated flag. The duration argument is
            // ignored.
            checkedListener = (checked, duration) -> itemView.setActivated(checked);
            itemView.setOnTouchListener((view, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touch = new Point((int) event.getX(), (int) event.getY());
                }
                // Returning false leaves the event unconsumed, so the click and long-click
                // listeners still fire.
                return false;
            });
            // The position is read at tap time, so a recycled holder reports its current row, or
            // -1 when it has none.
            itemView.setOnClickListener(view -> listener.onItemClick(getBindingAdapterPosition(), checkedListener));
            itemView.setOnLongClickListener(view ->
                    listener.onItemLongClickAt(getBindingAdapterPosition(), touch, checkedListener));
            disconnect.setOnClickListener(view -> listener.onDisconnectClick(getBindingAdapterPosition()));
        }

        void bind(PFRuleViewItem item, boolean checked) {
            String title = item.getLabel();
            // A rule with a null or empty label shows its host instead.
            label.setText(title == null || title.isEmpty() ? item.getHost() : title);
            description.setText(item.getDescription());
            // The stop button shows only while the rule is active.
            disconnect.setVisibility(item.isActive() ? View.VISIBLE : View.GONE);
            itemView.setActivated(checked);
        }
    }
}
