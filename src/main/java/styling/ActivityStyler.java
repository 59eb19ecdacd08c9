package styling;

import android.app.Activity;
import android.view.WindowManager;

import com.server.auditor.ssh.client.app.TermiusStorage;

/**
 * The window style every screen of the app shares: with screenshot protection on, the window is
 * secure (no screenshots, blank in the recent apps list).
 */
public final class ActivityStyler {

    private ActivityStyler() {
    }

    public static void apply(Activity activity) {
        if (TermiusStorage.getInstance().isScreenshotProtectionEnabled()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
