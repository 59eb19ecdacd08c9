/*
 * Reports whether a bulk sync time is stored, reading the key-value repository on the injected
 * dispatcher, with a blocking wrapper.
 */
package app.sync2

import app.di.KeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal class BulkSyncStateStore (
    private val keyValueRepository: KeyValueRepository,
    private val ioDispatcher: CoroutineDispatcher
) {

    /**
     * A null and an empty stored string both count as missing.
     */
    suspend fun isBulkSyncTimeExists(): Boolean = !withContext(ioDispatcher) {
        keyValueRepository
            .getString("Last Synced Time for bulk", "")
            .isNullOrEmpty()
    }

    fun isBulkSyncTimeExistsBlocking(): Boolean = runBlocking { isBulkSyncTimeExists() }

    companion object

}
