package app.cache

import android.content.SharedPreferences

/**
 * The log size last seen for each open connection, by connection uuid, kept across restarts so a
 * connection that ended without a regular disconnect can still be reported.
 */
class KeyStorageRepository(private val preferences: SharedPreferences) {

    class Entry(val uuid: String, val size: Double)

    fun insertEntry(uuid: String, size: Double) {
        preferences.edit().putString(uuid, size.toString()).apply()
    }

    fun deleteEntry(uuid: String) {
        preferences.edit().remove(uuid).apply()
    }

    fun getEntries(): List<Entry> =
        preferences.all.mapNotNull { (uuid, size) -> (size as? String)?.toDoubleOrNull()?.let { Entry(uuid, it) } }
}
