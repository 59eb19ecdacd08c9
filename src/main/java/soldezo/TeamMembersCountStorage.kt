package soldezo

import app.keystore.KeyValueStorage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class TeamMembersCountStorage(
    private val keyValueStorage: KeyValueStorage,
    private val ioDispatcher: CoroutineDispatcher
) {
    // The count is stored as text; a missing or unparsable value counts as zero
    suspend fun getTeamMembersCount(): Int = withContext(ioDispatcher) {
        // The storage key is an opaque constant; changing it leaves earlier stored counts
        // unreachable.
        val key = "7465616D496E666F4D656D62657273436F756E74"
        (String(keyValueStorage.getBytes(key, byteArrayOf()), Charsets.UTF_8).toIntOrNull() ?: 0)
    }

    companion object
}
