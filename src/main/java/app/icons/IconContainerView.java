package app.icons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.server.auditor.ssh.client.R;

/**
 * The round icon slot of a list row: a frame holding the row's icon image. The image carries the
 * icon_image id, so a selectable row's holder flips it with its checker.
 */
public final class IconContainerView extends FrameLayout {

    private final ImageView iconView;

    public IconContainerView(Context context) {
        this(context, null);
    }

    public IconContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        iconView.setId(R.id.icon_image);
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getIconView() {
        return iconView;
    }
}
