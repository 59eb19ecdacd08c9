package database;

import android.content.Context;

/**
 * The store DatabaseMigrations.Companion.createStore hands out for an application context.
 */
public class DatabaseStore {

    private final Context context;

    public DatabaseStore(Context context) {
        this.context = context.getApplicationContext();
    }
}
