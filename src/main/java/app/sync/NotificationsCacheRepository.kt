/*
 * Keeps the whole snapshot as one JSON string under a single preferences key, so each save
 * replaces the previous snapshot and load decodes it back with the same Json.
 */
package app.sync

import android.content.SharedPreferences
import app.sync.NotificationsModels.NotificationsSnapshot
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/** The in-app notifications kept on the device between sessions, as one JSON snapshot. */
class NotificationsCacheRepository(
    private val preferences: SharedPreferences,
    private val json: Json,
) {

    sealed class NotificationsCacheResult {
        data class Loaded(val data: NotificationsSnapshot) : NotificationsCacheResult()
        data object Empty : NotificationsCacheResult()
    }

    /** Empty when nothing is cached or the cached text can't be read. */
    fun load(): NotificationsCacheResult {
        // A missing key returns Empty before any decoding is tried.
        val text = preferences.getString(KEY_SNAPSHOT, null) ?: return NotificationsCacheResult.Empty
        return try {
            NotificationsCacheResult.Loaded(json.decodeFromString(NotificationsSnapshot.serializer(), text))
        } catch (e: SerializationException) {
            NotificationsCacheResult.Empty
        } catch (e: IllegalArgumentException) {
            // A decoding error is also answered as Empty, so a corrupt snapshot reads like none
            // until the next save overwrites it.
            NotificationsCacheResult.Empty
        }
    }

    fun save(snapshot: NotificationsSnapshot) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a load right after sees the new snapshot.
        preferences.edit().putString(KEY_SNAPSHOT, json.encodeToString(NotificationsSnapshot.serializer(), snapshot)).apply()
    }

    private companion object {
        const val KEY_SNAPSHOT = "in_app_notifications_snapshot"
    }
}
