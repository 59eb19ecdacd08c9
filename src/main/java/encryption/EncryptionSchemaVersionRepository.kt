package encryption

import com.server.auditor.ssh.client.app.TermiusStorage

/**
 * The account's encryption schema ("v5" once it is on the new encryption), as the last bulk
 * account answer gave it (SyncServiceHelper stores it with every account fetch).
 */
class EncryptionSchemaVersionRepository(private val storage: TermiusStorage) {

    fun getSchemaVersion(): String = storage.sharedPreferences.getString(KEY, "") ?: ""

    fun saveSchemaVersion(version: String?) {
        storage.sharedPreferences.edit().putString(KEY, version).apply()
    }

    private companion object {
        const val KEY = "encryption_schema_version"
    }
}
