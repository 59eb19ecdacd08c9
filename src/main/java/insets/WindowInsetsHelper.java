package insets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

/**
 * Reads the insets of the window that a context's activity shows: the area inside the stable
 * insets and the frame of the window that is still visible.
 */
public final class WindowInsetsHelper {

    private WindowInsetsHelper() {
    }

    private static View getDecorView(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return ((Activity) context).getWindow().getDecorView();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The window's area less its stable insets; null while the window has no insets. */
    public static Rect getStableInsetsRect(Context context) {
        View decorView = getDecorView(context);
        WindowInsets insets = decorView == null ? null : decorView.getRootWindowInsets();
        if (insets == null) {
            return null;
        }
        return new Rect(insets.getStableInsetLeft(), insets.getStableInsetTop(),
                decorView.getWidth() - insets.getStableInsetRight(),
                decorView.getHeight() - insets.getStableInsetBottom());
    }

    /** The part of the window left visible by the system windows; null without an activity. */
    public static Rect getCutoutRect(Context context) {
        View decorView = getDecorView(context);
        if (decorView == null) {
            return null;
        }
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        return rect;
    }
}
