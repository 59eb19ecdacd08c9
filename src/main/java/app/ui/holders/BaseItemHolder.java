/*
 * Base for list rows that show a header, footer, icon and a checker view. Clicks, long clicks and
 * check taps go to the InteractListener with a callback. When the listener calls that callback, an
 * icon-to-checker flip animation runs. bind applies the selection state directly, showing the
 * checker for a selected row and the icon otherwise. Subclasses fill in the row content through
 * bindContent, which bind calls first.
 */
package app.ui.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

import app.quaviria.CheckedChangeListener;
import app.quaviria.InteractListener;

import animations.FlipAnimation;

public abstract class BaseItemHolder extends BaseHolder {
    /**
     * Holds the most recent flip so that clearing the checked state can reverse it.
     */
    private FlipAnimation animator;
    private boolean checked;
    private TextView footerView;
    private TextView headerView;
    private ImageView iconView;
    private View checkerView;
    private View progressView;

    protected abstract void bindContent(Object content, boolean isSelected);

    public BaseItemHolder(View itemView, InteractListener interactListener) {
        super(itemView);
        setHeaderView(itemView.findViewById(R.id.header_text));
        setFooterView(itemView.findViewById(R.id.footer_text));
        setIconView(itemView.findViewById(R.id.icon_image));
        setCheckerView(itemView.findViewById(R.id.checkerImage));
        // progressView is only looked up and exposed; it has no setter.
        this.progressView = itemView.findViewById(R.id.gridProgressView);
        // Click handling is wired only when the layout has the flip area. Such layouts must also
        // contain clickable_layout, which is used without a null check.
        if (itemView.findViewById(R.id.checkLayoutFlipAnimation) != null) {
            itemView.findViewById(R.id.checkLayoutFlipAnimation).setOnClickListener(v -> onCheckClick(interactListener, v));
            View clickable = itemView.findViewById(R.id.clickable_layout);
            clickable.setOnClickListener(v -> onItemClick(interactListener, v));
            clickable.setOnLongClickListener(v -> onLongClick(interactListener, v));
        }
    }

    /**
     * Keeps the new animation in animator before starting it, so a later setChecked(false) can
     * reverse this flip. The animation runs on the icon's parent, so the icon must sit inside a
     * ViewGroup.
     */
    private void startFlipAnimation(View icon, View checker, boolean isSet, long duration) {
        FlipAnimation animation = new FlipAnimation(icon, checker);
        this.animator = animation;
        animation.setDuration(duration);
        setChecked(isSet);
        ViewGroup contentLayout = (ViewGroup) icon.getParent();
        contentLayout.startAnimation(this.animator);
    }

    private void onCheckClick(InteractListener interactListener, View view) {
        int position = getBindingAdapterPosition();
        // A tap on the check area is reported through onItemLongClick rather than onItemClick.
        // Taps at position -1, meaning no bound item, are dropped.
        if (interactListener != null && position != -1) {
            interactListener.onItemLongClick(position, createFlipListener(getIconView(), getCheckerView()));
        }
    }

    private void onItemClick(InteractListener interactListener, View view) {
        int position = getBindingAdapterPosition();
        if (interactListener != null && position >= 0) {
            interactListener.onItemClick(getBindingAdapterPosition(), createFlipListener(getIconView(), getCheckerView()));
        }
    }

    /**
     * Returns the listener's result, so the long click counts as handled only when onItemTouch
     * returns true. Null is passed as its second argument.
     */
    private boolean onLongClick(InteractListener interactListener, View view) {
        int position = getBindingAdapterPosition();
        if (interactListener != null && position != -1) {
            return interactListener.onItemTouch(position, null, createFlipListener(getIconView(), getCheckerView()));
        }
        return false;
    }

    @Override
    public final void bind(Object item, boolean isSelected) {
        // Content is bound before the checked state. setChecked(false) reverses the last stored
        // flip, so a recycled row does not keep an earlier animation.
        bindContent(item, isSelected);
        setChecked(isSelected);
        if (isSelected) {
            // A selected row shows only the checker.
            getIconView().setVisibility(View.GONE);
            getCheckerView().setVisibility(View.VISIBLE);
            return;
        }
        // An unselected row shows the icon and hides the checker.
        getIconView().setVisibility(View.VISIBLE);
        getCheckerView().setVisibility(View.GONE);
    }

    /**
     * Captures the icon and checker at click time; the listener later calls back with the new
     * checked flag and the flip duration in ms.
     */
    CheckedChangeListener createFlipListener(final View icon, final View checker) {
        return (chk, duration) -> startFlipAnimation(icon, checker, chk, duration);
    }

    public View getCheckerView() {
        return this.checkerView;
    }

    public TextView getFooterView() {
        return this.footerView;
    }

    public TextView getHeaderView() {
        return this.headerView;
    }

    public ImageView getIconView() {
        return this.iconView;
    }

    public View getProgressView() {
        return this.progressView;
    }

    /**
     * Only clearing the flag reverses the stored animation; setting it leaves the views as they
     * are.
     */
    public void setChecked(boolean z) {
        FlipAnimation current;
        if (!z && (current = this.animator) != null) {
            current.reverse();
        }
        this.checked = z;
    }

    public void setCheckerView(View view) {
        this.checkerView = view;
    }

    public void setFooterView(TextView textView) {
        this.footerView = textView;
    }

    public void setHeaderView(TextView textView) {
        this.headerView = textView;
    }

    public void setIconView(ImageView imageView) {
        this.iconView = imageView;
    }
}
