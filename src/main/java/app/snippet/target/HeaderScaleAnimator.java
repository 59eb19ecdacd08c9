/*
 * Scales a view between normal size and 1.2 times around its centre, keeping the last target scale
 * so that a repeated request does nothing. The constructor also copies the text of an
 * R.id.header_text child when the view has one.
 */
package app.snippet.target;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HeaderScaleAnimator {
    public static final int DEFAULT_SIZE = 8;
    private View view;
    /**
     * Last target scale; it starts at 1.0 and only ever becomes 1.0 or 1.2.
     */
    private float scale = 1.0F;
    private long id;
    private String headerText;

    public HeaderScaleAnimator(View view, long id) {
        Intrinsics.checkNotNullParameter(view, "view");

        this.view = view;
        this.id = id;
        TextView headerView = view.findViewById(R.id.header_text);
        if (headerView != null) {
            headerText = headerView.getText().toString();
        }
    }

    public final View getView() {
        return view;
    }

    /**
     * Only 1→1.2 and 1.2→1 animate, compared as exact float values; any other pair, such as
     * 1.2→1.2 or 1→1.5, leaves scale unchanged and starts nothing.
     */
    public final void setScale(float newScale) {
        Animation animation = null;

        if (scale == 1F && newScale == 1.2F) {
            float toScale = 1.2F;
            // Pivot values of 0.5 relative to the view itself put the scaling centre at the middle
            // of the view.
            animation = new ScaleAnimation(scale, toScale, scale, toScale,
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        }
        else if (scale == 1.2F && newScale == 1F) {
            float fromScale = 1.2F;
            float toScale = 1F;
            animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        }

        if (animation != null) {
            // Without fillAfter the view would snap back to its unscaled size when the 200 ms
            // animation ends.
            animation.setFillAfter(true);
            animation.setDuration(200);
            // Updated before the animation starts, so a call made during the animation is compared
            // against the new target.
            scale = newScale;
            view.startAnimation(animation);
        }
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
