package app.hostmenu

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onSubscription

/**
 * The value of one preference: the current value when collection starts, then the new value each
 * time the key changes.
 */
class PreferenceFlow<T>(
    private val changedKeys: SharedFlow<String>,
    private val preferences: SharedPreferences,
    private val key: String,
    private val defaultValue: T,
) : Flow<T> {

    override suspend fun collect(collector: FlowCollector<T>) {
        changedKeys
            .onSubscription { emit(key) }
            // A cleared file reports its change with an empty key.
            .filter { it == key || it.isEmpty() }
            .map { read() }
            .collect(collector)
    }

    @Suppress("UNCHECKED_CAST")
    private fun read(): T = when (defaultValue) {
        is Boolean -> preferences.getBoolean(key, defaultValue) as T
        is String -> (preferences.getString(key, defaultValue) ?: defaultValue) as T
        else -> throw IllegalArgumentException("Unsupported preference type for $key")
    }
}
