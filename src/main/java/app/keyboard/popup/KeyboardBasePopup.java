package app.keyboard.popup;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * Base of the terminal keyboard's key popups: a popup window holding a grid of keys, sized in
 * pixels from the screen density and no wider than the screen.
 */
public abstract class KeyboardBasePopup {

    protected final Context context;
    protected final float density;
    protected final int maxWidth;
    protected ArrayList keys = new ArrayList();
    protected final Point offset = new Point();
    protected PopupWindow popupWindow;
    protected GridView gridView;

    public KeyboardBasePopup(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Inflates the grid layout as the popup's content, of the given size in pixels. */
    protected void setupPopup(int width, int height, int layoutResId) {
        gridView = (GridView) LayoutInflater.from(context).inflate(layoutResId, null);
        popupWindow = new PopupWindow(gridView, width, height, true);
        popupWindow.setOutsideTouchable(true);
    }

    /** Shows the popup below the anchor view, moved by the offset. */
    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor, offset.x, offset.y);
    }

    public void hide() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }
}
