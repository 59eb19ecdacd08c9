/*
 * Keeps one Room database per application context and opens it lazily through getInstance. The
 * database is built with the migrations from 1 to 2, 2 to 3 and 3 to 4. getInstance always
 * switches to the application context of whatever it is given, so callers with different contexts
 * of one application share an instance. A call that brings a different application context closes
 * the old instance and opens a new one. The DAO getters are implemented in AppDatabase_Impl.
 */
package com.server.auditor.ssh.client.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import app.db.lastconnection.HostInteractionDao;
import app.db.lastconnection.HostInteractionEntity;
import app.db.lastconnection.LastConnectionDao;
import app.db.lastconnection.LastConnectionDbModel;
import app.db.lastconnection.SessionLogAnalyticsEntity;
import app.db.lastconnection.VaultDao;
import app.db.lastconnection.VaultEntity;

/**
 * The Room database: connection history, vaults, session log sizes and host interactions.
 * Older files are brought to the current version by {@link DatabaseMigrations}.
 */
@Database(
        entities = {
                LastConnectionDbModel.class,
                VaultEntity.class,
                SessionLogAnalyticsEntity.class,
                HostInteractionEntity.class
        },
        version = AppDatabase.VERSION,
        exportSchema = false
)
@TypeConverters({Converters.class})
public abstract class AppDatabase extends RoomDatabase {

    // Room needs a chain of migrations from a file's stored version up to this number; build
    // supplies 1 to 2, 2 to 3 and 3 to 4.
    public static final int VERSION = 4;
    public static final String DATABASE_NAME = "termius_room.db";

    private static volatile AppDatabase instance;
    private static Context instanceContext;

    public abstract LastConnectionDao lastConnectionDao();

    public abstract VaultDao vaultDao();

    public abstract HostInteractionDao hostInteractionDao();

    /** The database of the application the context belongs to, opened on first use. */
    public static AppDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The check and the swap run under the class lock, so two threads cannot both build an
        // instance. instanceContext is read only inside the lock.
        synchronized (AppDatabase.class) {
            if (instance == null || instanceContext != appContext) {
                if (instance != null) {
                    instance.close();
                }
                instance = build(appContext, DATABASE_NAME);
                instanceContext = appContext;
            }
            return instance;
        }
    }

    static AppDatabase build(Context context, String name) {
        return Room.databaseBuilder(context, AppDatabase.class, name)
                .addMigrations(
                        DatabaseMigrations.Companion.getMigration1To2(),
                        DatabaseMigrations.Companion.getMigration2To3(),
                        DatabaseMigrations.Companion.getMigration3To4())
                .build();
    }
}
