/*
 * Common base for the list holders, which the adapter binds through one untyped bind call.
 */
package app.ui.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseHolder extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
    }

    /**
     * Implementations cast the item to their own entry type.
     */
    public abstract void bind(Object item, boolean isSelected);
}
