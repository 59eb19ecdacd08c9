/*
 * Base holder for the vault lists: adapters call bind with an untyped item, which subclasses cast
 * to their own item type.
 */
package app.vault.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class VaultViewHolder extends RecyclerView.ViewHolder {

    public VaultViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(@NonNull Object item);

}
