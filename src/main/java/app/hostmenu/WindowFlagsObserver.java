/*
 * Ties a window's FLAG_SECURE to a lifecycle. The observer registers itself in the constructor. On
 * create, it sets the flag if screenshot protection is enabled in the shared storage. On destroy,
 * it clears the flag. The setting is read only at create, so changing it later does not affect a
 * window until its next create.
 */
package app.hostmenu;

import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.server.auditor.ssh.client.app.TermiusStorage;

import kotlin.jvm.internal.Intrinsics;

public final class WindowFlagsObserver implements DefaultLifecycleObserver {
    private final Window window;
    private final Lifecycle lifecycle;

    public WindowFlagsObserver(Window window, Lifecycle lifecycle) {
        Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
        this.window = window;
        this.lifecycle = lifecycle;

        // When the lifecycle is already past CREATED, addObserver replays onCreate to the new
        // observer, so the flag is still set.
        lifecycle.addObserver(this);
    }

    private void setSecureFlag() {
        boolean shouldSetSecure =
            TermiusStorage.getInstance().isScreenshotProtectionEnabled();
        // A null window is allowed by the constructor and is skipped here.
        if (shouldSetSecure && this.window != null) {
            this.window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void clearSecureFlag() {
        if (this.window != null) {
            // The flag is cleared whatever the setting is, so a FLAG_SECURE set by other code on
            // this window is removed too.
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        DefaultLifecycleObserver.super.onCreate(owner);
        setSecureFlag();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        DefaultLifecycleObserver.super.onDestroy(owner);
        clearSecureFlag();
    }
}
