package connect;

import android.view.View;

/**
 * Actions of the terminals screen that open a new connection: quick connect or a serial device.
 */
public interface ConnectionActionsListener {
    void onQuickConnect(View view);

    void onSerialConnect();
}
