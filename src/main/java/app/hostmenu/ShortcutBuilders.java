/*
 * Creates a ShortcutInfo.Builder for the given context and shortcut id. ShortcutInfo exists only
 * from API 25, so callers must check the SDK level first.
 */
package app.hostmenu;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public abstract class ShortcutBuilders {
    public static ShortcutInfo.Builder createShortcutBuilder(final Context context, final String id) {
        return new ShortcutInfo.Builder(context, id);
    }
}
