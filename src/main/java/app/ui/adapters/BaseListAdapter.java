package app.ui.adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Recycler adapter of the list screens with a multi-selection kept by position; the screens
 * toggle rows while their action mode is open.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final TreeSet<Integer> selectedPositions = new TreeSet<>();
    private boolean selectionEnabled = true;

    /** The position of the row with the given stable id, or null when no row has it. */
    protected abstract Integer findPositionById(long id);

    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
        if (!enabled) {
            selectedPositions.clear();
        }
    }

    /**
     * Selects the row or takes it out of the selection; returns false, changing nothing, when
     * selection is switched off.
     */
    public boolean toggleSelection(int position) {
        if (!selectionEnabled) {
            return false;
        }
        if (!selectedPositions.remove(position)) {
            selectedPositions.add(position);
        }
        return true;
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /** The selected positions in ascending order. */
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selectedPositions);
    }

    public void clearSelection() {
        selectedPositions.clear();
    }
}
