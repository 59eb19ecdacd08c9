/*
 * Tracks one support action mode for a screen. startActionMode keeps the mode the activity
 * returns, and the screen's callback reports creation and destruction here. Those two hooks flip
 * the active flag and post a SearchStateEvent through SharedStateHolder: false on create, true on
 * destroy. finish acts only while a mode is both active and stored.
 */
package app.history;

import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import app.hostmenu.SharedStateHolder;
import app.navigation.SearchStateEvent;

public class ActionModeHelper {

    private ActionMode actionMode;
    private boolean active = false;

    public void finish() {
        if (!active || actionMode == null) {
            return;
        }
        actionMode.finish();
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public boolean isActive() {
        return active;
    }

    public void onActionModeCreated(ActionMode actionMode, Menu menu, int menuRes) {
        active = true;
        // A menuRes of 0 inflates nothing; HistoryFragment passes 0 and puts its contextual menu
        // on the bottom app bar instead.
        if (menuRes != 0) {
            actionMode.getMenuInflater().inflate(menuRes, menu);
        }
        SharedStateHolder.getInstance().post(new SearchStateEvent(false));
    }

    public void onActionModeDestroyed() {
        SharedStateHolder.getInstance().post(new SearchStateEvent(true));
        active = false;
    }

    public void startActionMode(@NonNull AppCompatActivity activity, @NonNull ActionMode.Callback callback) {
        actionMode = activity.startSupportActionMode(callback);
    }
}
