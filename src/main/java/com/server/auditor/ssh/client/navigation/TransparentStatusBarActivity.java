/*
 * Base activity that applies the app theme before the window is created and then lets content draw
 * behind the system bars. Its companion has helpers to set or clear window layout flags. It also
 * chooses light or dark status and navigation bar icons, either from the system night mode or from
 * a color's luminance.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsControllerCompat;

import com.server.auditor.ssh.client.app.TermiusStorage;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.hostmenu.ThemeUtils;

public abstract class TransparentStatusBarActivity extends TermiusBasicActivity {

    public static final Companion Companion = new Companion(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate to affect the window and the views it
        // inflates.
        ThemeUtils.applyTheme(this, getStatusBarColor());
        super.onCreate(savedInstanceState);
        // false lets content draw edge to edge, so layouts must handle the system-bar insets
        // themselves.
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    }

    /**
     * The value is passed straight to ThemeUtils.applyTheme; subclasses may override it, and by
     * default it is the stored app theme.
     */
    protected int getStatusBarColor() {
        return TermiusStorage.getInstance().getAppTheme();
    }

    public static final class Companion {
        private Companion() {
        }

        private final boolean isDarkColor(int color) {
            // Luminance lies in 0..1, and a color counts as dark when its luminance is at most
            // 0.5. Black (0) is dark, white (1) is not, and exactly 0.5 counts as dark.
            return 1 - androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void setWindowFlag(Window win, int bits, boolean on) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(win, "win");
            WindowManager.LayoutParams winParams = win.getAttributes();
            if (on) {
                // OR sets the given bits and AND-NOT clears only those bits. For example, flags
                // 0b0110 with bits 0b0010 turned off become 0b0100. setAttributes is what applies
                // the change.
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }

        public final void applyLightStatusBar(AppCompatActivity activity, boolean isDarkModeEnabled, int statusBarColor) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
            final WindowInsetsControllerCompat windowInsetsController = androidx.core.view.WindowCompat.getInsetsController(
                    activity.getWindow(),
                    activity.getWindow().getDecorView());
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(windowInsetsController, "getInsetsController(...)");
            // With the dark-mode flag on, the icons follow the system night mode: dark icons
            // (light appearance) in day mode, light icons at night. Otherwise they follow the
            // luminance of the given color.
            if (isDarkModeEnabled) {
                int nightModeFlags = activity.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
                boolean isLightMode = nightModeFlags == Configuration.UI_MODE_NIGHT_NO;
                if (isLightMode) {
                    windowInsetsController.setAppearanceLightStatusBars(true);
                    windowInsetsController.setAppearanceLightNavigationBars(true);
                } else {
                    windowInsetsController.setAppearanceLightStatusBars(false);
                    windowInsetsController.setAppearanceLightNavigationBars(false);
                }
            } else {
                boolean isDark = isDarkColor(statusBarColor);
                if (isDark) {
                    windowInsetsController.setAppearanceLightStatusBars(false);
                    windowInsetsController.setAppearanceLightNavigationBars(false);
                } else {
                    windowInsetsController.setAppearanceLightStatusBars(true);
                    windowInsetsController.setAppearanceLightNavigationBars(true);
                }
            }
        }
    }
}
