package actionbar;

import androidx.appcompat.app.ActionBar;

import app.screens.ListLoadingHost;

/**
 * Keeps the main screen's action bar title on the title of the screen being shown.
 */
public class ActionBarHelper {

    private final ActionBar actionBar;

    public ActionBarHelper(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void update(ListLoadingHost screen) {
        if (actionBar != null) {
            actionBar.setTitle(screen.getTitleResId());
        }
    }
}
