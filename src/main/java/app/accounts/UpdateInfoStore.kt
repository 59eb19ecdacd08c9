package app.accounts

import android.content.SharedPreferences

/**
 * Whether a newer version of the app is known to be available, kept in the app's insensitive
 * preferences.
 */
class UpdateInfoStore(private val preferences: SharedPreferences) {

    var isUpdateAvailable: Boolean
        get() = preferences.getBoolean(KEY_UPDATE_AVAILABLE, false)
        set(value) {
            preferences.edit().putBoolean(KEY_UPDATE_AVAILABLE, value).apply()
        }

    companion object {
        private const val KEY_UPDATE_AVAILABLE = "is_update_available"
    }
}
