/*
 * Creates, checks and drops the four tables through an open helper that Room drives.
 * createAllTables runs the CREATE statements and stamps room_master_table. onValidateSchema
 * compares each live table with expectedTables, and dropAllTables removes the tables.
 * CREATE_TABLES, TABLE_NAMES and expectedTables describe the same four tables and must change
 * together; a column that differs between them makes validation fail after a migration. DAOs are
 * built on first request, one of each per database object.
 */
package com.server.auditor.ssh.client.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.db.lastconnection.HostInteractionDao;
import app.db.lastconnection.HostInteractionDao_Impl;
import app.db.lastconnection.LastConnectionDao;
import app.db.lastconnection.LastConnectionDao_Impl;
import app.db.lastconnection.VaultDao;
import app.db.lastconnection.VaultDao_Impl;

/**
 * The implementation of {@link AppDatabase} that Room looks up by name, written in the form Room's
 * annotation processor gives it: the tables of version 4, their check after a migration, and the
 * DAOs.
 */
public final class AppDatabase_Impl extends AppDatabase {

    // Written to room_master_table; Room refuses to open a file that carries another value.
    private static final String IDENTITY_HASH = "app-database-schema-4";

    /**
     * Run in this order on a new file. Each statement uses IF NOT EXISTS, so existing tables are
     * left as they are. host_interaction uses remote_host_id as its key without AUTOINCREMENT, so
     * each row is keyed by that id itself.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS `last_connections` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "`host_local_id` INTEGER, `id_on_server` INTEGER NOT NULL, `alias` TEXT, `host` TEXT, "
                    + "`type` TEXT, `os_model_type` TEXT, `port` INTEGER, `username` TEXT, `timestamp` INTEGER, "
                    + "`created_at` INTEGER NOT NULL, `status` INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `vaults` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "`name` TEXT NOT NULL, `remote_id` INTEGER NOT NULL, `original_key` INTEGER, `role` TEXT NOT NULL, "
                    + "`is_default` INTEGER NOT NULL, `is_checked` INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `session_log_analytics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "`connection_uuid` TEXT NOT NULL, `size` INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `host_interaction` (`remote_host_id` INTEGER PRIMARY KEY NOT NULL, "
                    + "`last_interacted_at` TEXT NOT NULL)"
    };

    /**
     * Serves for dropping tables, for emptying them and as the list the invalidation tracker
     * watches; a table left out here is neither cleared nor watched.
     */
    private static final String[] TABLE_NAMES = {
            "last_connections", "vaults", "session_log_analytics", "host_interaction"
    };

    /**
     * Each DAO field is volatile, so the double-checked creation below shows other threads a fully
     * built object.
     */
    private volatile LastConnectionDao lastConnectionDao;
    private volatile VaultDao vaultDao;
    private volatile HostInteractionDao hostInteractionDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // VERSION comes from AppDatabase, so the helper opens at version 4. The identity hash is
        // passed twice, as both the current and the legacy value.
        SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                for (String sql : CREATE_TABLES) {
                    db.execSQL(sql);
                }
                // The row with the fixed id 42 holds the identity hash; INSERT OR REPLACE keeps
                // that single row however often this runs.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '"
                        + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                for (String table : TABLE_NAMES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
                // Each registered callback is told of the destructive migration only after every
                // table has been dropped.
                List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // mDatabase is set first, so the invalidation tracker is initialised on this
                // connection before any callback sees the open database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // Returns at the first table whose read-back description differs, naming it and
                // printing both descriptions so the mismatch can be seen.
                for (TableInfo expected : expectedTables()) {
                    TableInfo found = TableInfo.read(db, expected.name);
                    if (!expected.equals(found)) {
                        return new RoomOpenHelper.ValidationResult(false, expected.name
                                + "\n Expected:\n" + expected + "\n Found:\n" + found);
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The name comes from config, so the file name passed to AppDatabase.build reaches the
        // SQLite helper here.
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(config.context).name(config.name).callback(openCallback).build();
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    /**
     * Must describe each column exactly as CREATE_TABLES writes it: name, type, NOT NULL and
     * primary key position. For example, last_connections.id is INTEGER, not null and at position
     * 1. host_local_id is nullable at position 0, which means it is not part of the key.
     */
    private static List<TableInfo> expectedTables() {
        List<TableInfo> tables = new ArrayList<>();
        Map<String, TableInfo.Column> lastConnections = new HashMap<>();
        column(lastConnections, "id", "INTEGER", true, 1);
        column(lastConnections, "host_local_id", "INTEGER", false, 0);
        column(lastConnections, "id_on_server", "INTEGER", true, 0);
        column(lastConnections, "alias", "TEXT", false, 0);
        column(lastConnections, "host", "TEXT", false, 0);
        column(lastConnections, "type", "TEXT", false, 0);
        column(lastConnections, "os_model_type", "TEXT", false, 0);
        column(lastConnections, "port", "INTEGER", false, 0);
        column(lastConnections, "username", "TEXT", false, 0);
        column(lastConnections, "timestamp", "INTEGER", false, 0);
        column(lastConnections, "created_at", "INTEGER", true, 0);
        column(lastConnections, "status", "INTEGER", true, 0);
        tables.add(new TableInfo("last_connections", lastConnections, new HashSet<>(), new HashSet<>()));

        Map<String, TableInfo.Column> vaults = new HashMap<>();
        column(vaults, "local_id", "INTEGER", true, 1);
        column(vaults, "name", "TEXT", true, 0);
        column(vaults, "remote_id", "INTEGER", true, 0);
        column(vaults, "original_key", "INTEGER", false, 0);
        column(vaults, "role", "TEXT", true, 0);
        column(vaults, "is_default", "INTEGER", true, 0);
        column(vaults, "is_checked", "INTEGER", true, 0);
        tables.add(new TableInfo("vaults", vaults, new HashSet<>(), new HashSet<>()));

        Map<String, TableInfo.Column> sessionLogAnalytics = new HashMap<>();
        column(sessionLogAnalytics, "id", "INTEGER", true, 1);
        column(sessionLogAnalytics, "connection_uuid", "TEXT", true, 0);
        column(sessionLogAnalytics, "size", "INTEGER", true, 0);
        tables.add(new TableInfo("session_log_analytics", sessionLogAnalytics, new HashSet<>(), new HashSet<>()));

        Map<String, TableInfo.Column> hostInteraction = new HashMap<>();
        column(hostInteraction, "remote_host_id", "INTEGER", true, 1);
        column(hostInteraction, "last_interacted_at", "TEXT", true, 0);
        tables.add(new TableInfo("host_interaction", hostInteraction, new HashSet<>(), new HashSet<>()));
        return tables;
    }

    private static void column(Map<String, TableInfo.Column> columns, String name, String type, boolean notNull,
                               int primaryKeyPosition) {
        // The default value is null for every column, matching CREATE_TABLES, which declares none.
        // CREATED_FROM_ENTITY marks the description as built from the entities rather than read
        // from the file.
        columns.put(name, new TableInfo.Column(name, type, notNull, primaryKeyPosition, null,
                TableInfo.CREATED_FROM_ENTITY));
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so there are no shadow tables and no views; the tracker watches
        // exactly the four names in TABLE_NAMES.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLE_NAMES);
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread. Rows are deleted table by table inside one
        // transaction, so a failure part-way rolls back every delete.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            for (String table : TABLE_NAMES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, whether the transaction succeeded or not: a full WAL checkpoint,
            // then VACUUM to shrink the file. VACUUM is skipped while an outer transaction is
            // still open, since SQLite cannot vacuum inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        return new HashMap<>();
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations, so upgrades depend only on the three migrations that
        // AppDatabase.build adds.
        return new ArrayList<>();
    }

    @Override
    public LastConnectionDao lastConnectionDao() {
        // Double-checked creation. The unlocked read skips the lock once the DAO exists, and the
        // locked read stops two threads from each building one. vaultDao and hostInteractionDao
        // follow the same pattern.
        if (lastConnectionDao == null) {
            synchronized (this) {
                if (lastConnectionDao == null) {
                    lastConnectionDao = new LastConnectionDao_Impl(this);
                }
            }
        }
        return lastConnectionDao;
    }

    @Override
    public VaultDao vaultDao() {
        if (vaultDao == null) {
            synchronized (this) {
                if (vaultDao == null) {
                    vaultDao = new VaultDao_Impl(this);
                }
            }
        }
        return vaultDao;
    }

    @Override
    public HostInteractionDao hostInteractionDao() {
        if (hostInteractionDao == null) {
            synchronized (this) {
                if (hostInteractionDao == null) {
                    hostInteractionDao = new HostInteractionDao_Impl(this);
                }
            }
        }
        return hostInteractionDao;
    }
}
