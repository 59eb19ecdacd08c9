/*
 * Defines the Room schema migrations from version 1 to 4, each built once at class load with
 * MigrationKt.Migration from a start version, an end version and a static method that runs raw SQL
 * on the SupportSQLiteDatabase. The Companion mirrors the static getters and also builds a
 * DatabaseStore from a Context. Each migration step logs any SQLiteException through ErrorLogger
 * and then rethrows it, so the failure still reaches Room and is not swallowed.
 */
package com.server.auditor.ssh.client.room;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.logging.ErrorLogger;

import androidx.room.migration.MigrationKt;

import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.Unit;

public abstract class DatabaseMigrations {

    /**
     * Room chains these by version, so moving a database from 1 to 4 runs all three in turn; a gap
     * in the chain would leave Room with no path between those versions.
     */
    private static final androidx.room.migration.Migration MIGRATION_1_2 = MigrationKt.Migration(1, 2,
            (DatabaseMigrations::migrate1To2));
    private static final androidx.room.migration.Migration MIGRATION_2_3 = MigrationKt.Migration(2, 3,
            (DatabaseMigrations::migrate2To3));
    private static final androidx.room.migration.Migration MIGRATION_3_4 = MigrationKt.Migration(3, 4,
            (DatabaseMigrations::migrate3To4));

    /**
     * Single shared instance; the null argument goes to the marker constructor, which only
     * delegates to the private no-argument one.
     */
    public static final Companion Companion = new Companion(null);


    public static androidx.room.migration.Migration getMigration1To2() {
        return MIGRATION_1_2;
    }

    public static androidx.room.migration.Migration getMigration2To3() {
        return MIGRATION_2_3;
    }

    public static androidx.room.migration.Migration getMigration3To4() {
        return MIGRATION_3_4;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public androidx.room.migration.Migration getMigration1To2() {
            return DatabaseMigrations.getMigration1To2();
        }

        public androidx.room.migration.Migration getMigration2To3() {
            return DatabaseMigrations.getMigration2To3();
        }

        public androidx.room.migration.Migration getMigration3To4() {
            return DatabaseMigrations.getMigration3To4();
        }

        /**
         * The Kotlin non-null intrinsic throws on a null context, and a new DatabaseStore is
         * returned on each call rather than a cached one.
         */
        public database.DatabaseStore createStore(final Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            return new database.DatabaseStore(context);
        }

        private Companion() {
        }
    }

    // Recreates the vaults table with the new column names and copies the rows over.
    private static Unit migrate1To2(SupportSQLiteDatabase it) {
        Intrinsics.checkNotNullParameter(it, "db");
        try {
            // The old table is renamed first because the new table takes the vaults name, and it
            // is dropped only after every row has been copied.
            it.execSQL("ALTER TABLE `vaults` RENAME TO `vaults_tmp`");
            it.execSQL("CREATE TABLE IF NOT EXISTS `vaults`(\n" +
                    "    `local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    "    `name` TEXT NOT NULL,\n" +
                    "    `remote_id` INTEGER NOT NULL,\n" +
                    "    `original_key` INTEGER,\n" +
                    "    `role` TEXT NOT NULL,\n" +
                    "    `is_default` INTEGER NOT NULL,\n" +
                    "    `is_checked` INTEGER NOT NULL\n" +
                    ")"
            );
            // Copies every row, mapping id to local_id, vault_id to remote_id and is_production to
            // is_default, while name, original_key, role and is_checked keep their names; copying
            // local_id keeps existing row ids.
            it.execSQL("INSERT INTO `vaults`(\n" +
                    "    `local_id`,\n" +
                    "    `name`,\n" +
                    "    `remote_id`,\n" +
                    "    `original_key`,\n" +
                    "    `role`,\n" +
                    "    `is_default`,\n" +
                    "    `is_checked`\n" +
                    "    )\n" +
                    "SELECT `id`, `name`, `vault_id`, `original_key`, `role`, `is_production`, `is_checked`\n" +
                    "FROM `vaults_tmp`");
            it.execSQL("DROP TABLE `vaults_tmp`");
            return Unit.INSTANCE;
        } catch (SQLiteException e) {
            ErrorLogger.INSTANCE.e(e);
            throw e;
        }
    }

    private static Unit migrate2To3(SupportSQLiteDatabase it) {
        Intrinsics.checkNotNullParameter(it, "db");
        try {
            // IF NOT EXISTS lets this step pass when the table is already present.
            it.execSQL("CREATE TABLE IF NOT EXISTS `session_log_analytics`(\n" +
                    "    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    "    `connection_uuid` TEXT NOT NULL,\n" +
                    "    `size` INTEGER NOT NULL\n" +
                    ")");
            return Unit.INSTANCE;
        } catch (SQLiteException e) {
            ErrorLogger.INSTANCE.e(e);
            throw e;
        }
    }

    private static Unit migrate3To4(SupportSQLiteDatabase it) {
        Intrinsics.checkNotNullParameter(it, "db");
        try {
            // remote_host_id is the primary key without AUTOINCREMENT, so each remote host has at
            // most one row.
            it.execSQL("CREATE TABLE IF NOT EXISTS `host_interaction`(\n" +
                    "    `remote_host_id` INTEGER PRIMARY KEY NOT NULL,\n" +
                    "    `last_interacted_at` TEXT NOT NULL\n" +
                    ")");
            return Unit.INSTANCE;
        } catch (SQLiteException e) {
            ErrorLogger.INSTANCE.e(e);
            throw e;
        }
    }

}
