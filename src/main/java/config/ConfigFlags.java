package config;

import android.content.Context;
import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.TermiusApplication;

/**
 * The configuration flags the app keeps for the signed-in account, in a preferences file of
 * their own.
 */
public final class ConfigFlags {

    static final String PREFERENCES = "config_flags";

    private ConfigFlags() {
    }

    /** Forgets every flag; with commitNow the change is written before this returns. */
    public static void reset(boolean commitNow) {
        SharedPreferences.Editor editor = TermiusApplication.getInstance()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear();
        if (commitNow) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
