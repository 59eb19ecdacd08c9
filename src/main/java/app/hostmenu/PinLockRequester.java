package app.hostmenu;

import com.server.auditor.ssh.client.app.TermiusApplication;

/**
 * Answers whether the device is online before work that needs the network (sync, sign-in,
 * cloud requests). The answer is handed to the callback at once on the calling thread.
 */
public final class PinLockRequester {

    public interface Callback {
        void onResult(Boolean isOnline);
    }

    private PinLockRequester() { }

    public static void checkNetwork(final Callback callback) {
        callback.onResult(ConnectionUtils.isNetworkConnected(TermiusApplication.getAppContext()));
    }

    public static void request(final Callback callback) {
        checkNetwork(callback);
    }

    public static void requestPin(final Callback callback) {
        checkNetwork(callback);
    }
}
