/*
 * Records in the key-value repository that data was shared, and reads that flag back, with both
 * steps running on the injected dispatcher.
 */
package app.sync2

import app.di.KeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal class DataSharedFlagStore(
    private val keyValueRepository: KeyValueRepository,
    private val ioDispatcher: CoroutineDispatcher
) {

    suspend fun markDataShared() {
        withContext(ioDispatcher) {
            // Skips the write when the flag is already true, so repeated calls leave storage
            // untouched.
            if (isDataShared()) return@withContext
            val sharedPreferencesEditor = keyValueRepository.edit()
            sharedPreferencesEditor.putBoolean(
                /* key = */ "was_data_shared",
                /* value = */ true
            )
            sharedPreferencesEditor.apply()
        }
    }

    fun markDataSharedAsync() {
        // Blocks the calling thread until markDataShared finishes.
        runBlocking { markDataShared() }
    }

    /**
     * Returns false until markDataShared has stored the flag.
     */
    suspend fun isDataShared(): Boolean = withContext(ioDispatcher) {
        keyValueRepository.getBoolean(
            /* key = */ "was_data_shared",
            /* defaultValue = */ false
        )
    }

    companion object

}
