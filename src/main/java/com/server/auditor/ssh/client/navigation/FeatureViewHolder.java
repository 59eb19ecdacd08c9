/*
 * Holds one feature row's view binding for a RecyclerView, giving the binding's root view to the
 * base holder.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.FeatureItemBinding;

public class FeatureViewHolder extends RecyclerView.ViewHolder {

    private final FeatureItemBinding binding;

    public FeatureViewHolder(FeatureItemBinding binding) {
        // super must come first, so getRoot runs before the null check; a null binding fails here
        // with NullPointerException.
        super(binding.getRoot());
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(binding, "binding");
        this.binding = binding;
    }

    public final FeatureItemBinding getBinding() {
        return binding;
    }
}
