package preferences

import android.content.SharedPreferences

/** Keeps whether the account was given a password (as opposed to a single sign-on only account). */
class PasswordSaver(private val keyValueStorage: SharedPreferences) {

    fun save(passwordSet: Boolean) {
        keyValueStorage.edit().putBoolean(KEY, passwordSet).apply()
    }

    private companion object {
        const val KEY = "account_password_set"
    }
}
