package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DimenRes;

/**
 * Sizes a screen's content frame inside the layout that wraps it.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /** Gives the content frame the top margin of the dimension resource. */
    public static void applyContentMargins(View root, ViewGroup contentFrame, @DimenRes int topMarginRes) {
        ViewGroup.LayoutParams params = contentFrame.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin =
                    root.getResources().getDimensionPixelSize(topMarginRes);
            contentFrame.setLayoutParams(params);
        }
    }

    /** Lets the wrapping layout take the system bars' insets, so the content stays clear of them. */
    public static void adjustRootView(View root) {
        root.setFitsSystemWindows(true);
        root.requestApplyInsets();
    }
}
