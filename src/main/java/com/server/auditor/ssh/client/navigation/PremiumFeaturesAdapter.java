/*
 * Shows the premium features as rows of title and description. setItems copies the given features
 * into the adapter's own list and redraws all rows. Binding reads the feature at the row's
 * position.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.viewmodels.ProFeaturesListViewModel;

import java.util.ArrayList;
import java.util.List;

import app.databinding.FeatureItemBinding;

/**
 * Lists the premium features of the premium features screen, one FeatureViewHolder per feature.
 */
public final class PremiumFeaturesAdapter extends RecyclerView.Adapter<FeatureViewHolder> {

    /**
     * This is the adapter's own list, so later changes to the caller's list do not show until
     * setItems is called again.
     */
    private final List<ProFeaturesListViewModel.ProFeature> items = new ArrayList<>();

    public void setItems(List<ProFeaturesListViewModel.ProFeature> features) {
        // Clearing first replaces the rows; an empty input leaves no rows.
        items.clear();
        items.addAll(features);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FeatureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FeatureViewHolder(FeatureItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureViewHolder holder, int position) {
        ProFeaturesListViewModel.ProFeature feature = items.get(position);
        // Each row shows the feature's title and description.
        holder.getBinding().featureTitle.setText(feature.getTitle());
        holder.getBinding().featureDescription.setText(feature.getDescription());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
