package com.server.auditor.ssh.client.app;

import android.content.Context;

/**
 * The one storage object of the app (see AppStorage), built on the application context the first
 * time it is asked for.
 */
public final class TermiusStorage extends AppStorage {

    private static TermiusStorage instance;

    private static boolean themeChanged;

    private TermiusStorage(Context context) {
        super(context);
    }

    public static synchronized TermiusStorage getInstance() {
        if (instance == null) {
            instance = new TermiusStorage(TermiusApplication.getInstance());
        }
        return instance;
    }

    /** Drops the storage object, so the next getInstance() builds one on the current application. */
    static synchronized void reset() {
        instance = null;
    }

    public static boolean isThemeChanged() {
        return themeChanged;
    }

    public static void setThemeChanged(boolean changed) {
        themeChanged = changed;
    }
}
