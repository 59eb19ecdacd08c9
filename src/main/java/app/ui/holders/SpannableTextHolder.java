/*
 * Row holder that shows a bucket's header text from a BucketListItem and sends taps on its
 * clickable layout to the InteractListener by adapter position. The binding is kept so that
 * bindItem can reach the header view each time the row is rebound.
 */
package app.ui.holders;

import android.text.SpannableStringBuilder;
import android.view.View;

import com.server.auditor.ssh.client.R;

import app.databinding.SpannableTextBinding;

import app.quaviria.BucketListItem;
import app.quaviria.InteractListener;

public final class SpannableTextHolder extends BaseHolder {
    private final SpannableTextBinding binding;

    public SpannableTextHolder(SpannableTextBinding binding, InteractListener interactListener) {
        super(binding.getRoot());
        this.binding = binding;
        // The clickable layout is found with findViewById on the root, not through a binding
        // field, so the layout must contain that id.
        binding.getRoot().findViewById(R.id.clickable_layout).setOnClickListener(v -> onItemClick(SpannableTextHolder.this, interactListener, v));
    }

    private static final void onActionNoop(boolean checked, long flipDuration) {
    }

    private static final void onItemClick(SpannableTextHolder this$0, InteractListener interactListener, View view) {
        int adapterPosition = this$0.getBindingAdapterPosition();
        if (adapterPosition >= 0) {
            // A negative position means the holder is unbound, so the tap is dropped; the callback
            // passed along does nothing.
            interactListener.onItemClick(adapterPosition, (chk, duration) -> onActionNoop(chk, duration));
        }
    }

    public void bindItem(BucketListItem item, boolean checked) {
        // The bucket's header text is wrapped in a SpannableStringBuilder before it is set on the
        // view. The item and its bucket must not be null.
        SpannableStringBuilder headerText = new SpannableStringBuilder(item.getBucket().getHeaderText());
        binding.headerText.setText(headerText);
    }

    @Override // app.ui.holders.BaseHolder
    public void bind(Object item, boolean isSelected) {
        bindItem((BucketListItem) item, isSelected);
    }
}
