package callbacks;

import android.view.View;

/**
 * What a quick connect screen opened over another screen needs from its host: the listener that
 * dismisses it once a session has started (null when there is nothing to dismiss).
 */
public interface QuickConnectCallbacks {
    View.OnClickListener getDismissListener();
}
