/*
 * Shows a full-width grid popup of keys from the given adapter, anchored to the bottom of the
 * screen. Its height is set to the part of the bottom system-window inset that lies beyond the
 * stable inset, which is where the soft keyboard sits. updatePosition recomputes this from window
 * insets at construction and after each showAnchored. Once registerLayoutListener has been called,
 * it also runs on every layout pass.
 */
package app.keyboard.popup;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.server.auditor.ssh.client.R;

import insets.WindowInsetsHelper;

public class KeyboardCoverPopup extends PopupWindow {

    private Context context;
    private View anchorView;

    public KeyboardCoverPopup(View anchorView, Context context, CoverKeyAdapter coverKeyAdapter, int columnWidth) {
        super(context);
        this.anchorView = anchorView;
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater)
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GridView gridView = (GridView) layoutInflater.inflate(R.layout.keyboard_cover_grid, null);
        gridView.setAdapter(coverKeyAdapter);
        gridView.setColumnWidth(columnWidth);
        setContentView(gridView);
        // Asks for the soft keyboard to stay visible when this window takes focus.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        updatePosition();
    }

    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    private void updatePosition() {
        // Fallback bottom: the height of the stable-insets rect, or the full display height when
        // that rect is unavailable.
        Rect stableInsets = WindowInsetsHelper.getStableInsetsRect(context);
        int priorBottom = getScreenHeight();
        if (stableInsets != null) {
            priorBottom = stableInsets.height();
        }

        Rect windowRect = WindowInsetsHelper.getCutoutRect(context);
        // The size changes only when a cutout rect with a non-zero height is reported; otherwise
        // the popup keeps its earlier size.
        if (windowRect != null && windowRect.height() != 0) {
            int bestBottom;
            WindowInsets rootWindowInsets = anchorView.getRootWindowInsets();
            // getRootWindowInsets is null while the anchor is not attached to a window; when it is
            // attached, height is the system-window bottom inset minus the stable bottom inset,
            // e.g. 900 − 120 = 780 px.
            if (rootWindowInsets != null) {
                bestBottom = rootWindowInsets.getStableInsetBottom();
                priorBottom = rootWindowInsets.getSystemWindowInsetBottom();
            } else {
                // Without root insets, height becomes the fallback bottom minus the bottom of the
                // cutout rect.
                bestBottom = windowRect.bottom;
            }
            this.setSize(ViewGroup.LayoutParams.MATCH_PARENT, priorBottom - bestBottom);
        }
    }

    public void setSize(int w, int h) {
        this.setWidth(w);
        this.setHeight(h);
    }

    /**
     * Each call adds another listener and none is removed, so every layout of the anchor's tree
     * recomputes the size once per call.
     */
    public void registerLayoutListener() {
        ViewTreeObserver observer = anchorView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updatePosition();
            }
        });
    }

    public void showAnchored() {
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        // Recomputed after showing so the size reflects the insets at that moment.
        updatePosition();
    }
}
