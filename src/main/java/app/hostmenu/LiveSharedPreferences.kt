/*
 * Turns SharedPreferences change callbacks into one shared flow of changed keys. booleanFlow and
 * stringFlow each hand that flow to PreferenceFlow, together with the preferences, a key and a
 * default.
 */
package app.hostmenu

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.shareIn

class LiveSharedPreferences(
    val preferences: SharedPreferences,
    externalScope: CoroutineScope,
) {
    /**
     * With WhileSubscribed, the listener is registered only while at least one collector is
     * active. Because replay is 0, a new collector sees only changes made after it starts.
     */
    private val preferenceFlow = callbackFlow {
        // a single listener instance, so that the same one can be unregistered on close
        val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            trySendBlocking(key ?: "")
        }

        preferences.registerOnSharedPreferenceChangeListener(preferenceListener)
        awaitClose {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        }
    }.shareIn(externalScope, SharingStarted.WhileSubscribed(), 0)

    fun booleanFlow(key: String, default: Boolean) =
        PreferenceFlow<Boolean>(preferenceFlow, preferences, key, default)

    /** The boolean preference as LiveData: its value now, then each change while observed. */
    fun getBooleanLiveData(key: String, default: Boolean): LiveData<Boolean> =
        booleanFlow(key, default).asLiveData()

    fun stringFlow(key: String, defaultValue: String) =
        PreferenceFlow<String>(preferenceFlow, preferences, key, defaultValue)

}
