package com.server.auditor.ssh.client.room

import android.database.sqlite.SQLiteDatabase
import app.db.lastconnection.HostInteractionEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseMigrationsTest {

    @Test
    fun versionOneDatabaseIsMigratedToFourKeepingItsVaults() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val file = context.getDatabasePath(AppDatabase.DATABASE_NAME)
        file.parentFile?.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(
                "CREATE TABLE `vaults` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, " +
                    "`vault_id` INTEGER NOT NULL, `original_key` INTEGER, `role` TEXT NOT NULL, " +
                    "`is_production` INTEGER NOT NULL, `is_checked` INTEGER NOT NULL)"
            )
            db.execSQL(
                "CREATE TABLE `last_connections` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`host_local_id` INTEGER, `id_on_server` INTEGER NOT NULL, `alias` TEXT, `host` TEXT, " +
                    "`type` TEXT, `os_model_type` TEXT, `port` INTEGER, `username` TEXT, `timestamp` INTEGER, " +
                    "`created_at` INTEGER NOT NULL, `status` INTEGER NOT NULL)"
            )
            db.execSQL(
                "INSERT INTO vaults (id, name, vault_id, original_key, role, is_production, is_checked) " +
                    "VALUES (7, 'Personal', 70, NULL, 'Owner', 1, 0)"
            )
            db.version = 1
        }

        val database = AppDatabase.getInstance(context)
        val vault = database.vaultDao().getAll().single()
        database.hostInteractionDao().upsert(HostInteractionEntity(70, "2024-05-01T10:00:00Z"))

        assertEquals(listOf(7L, 70L, true, false), listOf(vault.id, vault.remoteId, vault.isDefault, vault.isChecked))
        assertEquals("2024-05-01T10:00:00Z", database.hostInteractionDao().getByRemoteHostId(70)?.date)
        assertEquals(4, database.openHelper.readableDatabase.version)
    }
}
