/*
 * Theme helpers. They resolve colour attributes from the context's theme, tint menu icons and
 * titles with either an enabled or an inactive colour, and read the night-mode bits of the
 * configuration. They also map small integer theme codes to AppCompat night modes and to the light
 * and dark styles. setNightMode and applyTheme handle codes differently, so check each one when
 * adding a code.
 */
package app.hostmenu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatDelegate;

import com.server.auditor.ssh.client.R;

public abstract class ThemeUtils {
    public static void tintMenuIcon(Context context, MenuItem menuItem) {
        if (menuItem.getIcon() == null) {
            return;
        }

        int toolbarColor = resolveThemeColor(context, R.attr.toolbarElementColor);
        int inactiveColor = resolveThemeColor(context, R.attr.colorInactive);

        // Disabled items get the inactive colour and enabled items get the toolbar colour. Items
        // without an icon are left alone by the check above.
        menuItem.getIcon().setColorFilter(
            !menuItem.isEnabled() ? inactiveColor : toolbarColor,
            PorterDuff.Mode.SRC_ATOP);
    }

    public static int resolveThemeColor(Context context, int color) {
        if (context != null) {
            TypedValue typedValue = new TypedValue();
            // With resolveRefs set to true, references are followed so that data holds the final
            // value, which for a colour attribute is the ARGB int. If the theme lacks the
            // attribute, the new TypedValue is not filled and data stays 0.
            context.getTheme().resolveAttribute(color, typedValue, true);
            return typedValue.data;
        }
        // A null context gives 0, which is fully transparent.
        return 0;
    }

    /** The colour the context's theme gives the attribute (see resolveThemeColor). */
    public static int getColorFromAttr(Context context, int attr) {
        return resolveThemeColor(context, attr);
    }

    public static int getUiMode(Context context) {
        // Keeps only the night bits of uiMode, so the result compares directly with
        // UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED.
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    public static String getNightModeName(int nightMode) {
        // Only codes 0 and 1 have names; any other code, including 2, gives "Unknown".
        switch (nightMode) {
            case 0:
                return "Light";
            case 1:
                return "Dark";
            default:
                return "Unknown";
        }
    }

    public static boolean isDarkTheme(Context context) {
        return getUiMode(context) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void setNightMode(int themeName) {
        // An unknown code keeps the initial MODE_NIGHT_NO. Example: 2 gives
        // MODE_NIGHT_FOLLOW_SYSTEM, while 5 gives MODE_NIGHT_NO.
        int appcompatMode = AppCompatDelegate.MODE_NIGHT_NO;
        switch (themeName) {
            case 0:
                appcompatMode = AppCompatDelegate.MODE_NIGHT_NO;
                break;
            case 1:
                appcompatMode = AppCompatDelegate.MODE_NIGHT_YES;
                break;
            case 2:
                appcompatMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                break;
        }
        AppCompatDelegate.setDefaultNightMode(appcompatMode);
    }

    public static void applyTheme(Context context, int themeName) {
        // Only code 0 selects the light style; 1 and every other code select the dark one.
        // setTheme must run before the context inflates its views, or those views keep the old
        // theme.
        switch (themeName) {
            case 0:
                context.setTheme(R.style.TermiusLight);
                break;
            case 1:
                context.setTheme(R.style.TermiusDark);
                break;
            default:
                context.setTheme(R.style.TermiusDark);
                break;
        }
    }

    public static void tintMenuTitle(Context context, MenuItem menuItem) {
        int colorPrimary = resolveThemeColor(context, android.R.attr.textColor);
        int inactiveColor = resolveThemeColor(context, R.attr.colorInactive);

        // The icon is tinted first using the same enabled-or-inactive rule. The title is then
        // wrapped in a colour span covering its full length, using the text colour when the item
        // is enabled.
        tintMenuIcon(context, menuItem);

        SpannableString s = new SpannableString(menuItem.getTitle());
        s.setSpan(
            new ForegroundColorSpan(
                !menuItem.isEnabled() ? inactiveColor : colorPrimary),
            0,
            s.length(),
            0);

        menuItem.setTitle(s);
    }
}
