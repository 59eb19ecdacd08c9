package trialextension

import app.sync.decrypt.GroupFullDataDecryptor
import app.sync.decrypt.HostFullDataDecryptor
import kotlinx.serialization.json.Json
import soldezo.BulkDataFetcher

/**
 * Reads the team's shared groups and hosts from the sync server's shared data (when the device
 * holds none of them) and gives their ids.
 */
class SyncTreeFetcher(
    private val bulkDataFetcher: BulkDataFetcher,
    private val groupDecryptor: GroupFullDataDecryptor,
    private val hostDecryptor: HostFullDataDecryptor,
    private val json: Json,
) {

    sealed class Result {
        data class Success(val groupIds: List<Long?>, val hostIds: List<Long?>) : Result()
        data object Failed : Result()
    }

    suspend fun fetch(): Result {
        val result = bulkDataFetcher.fetchBulkData()
        if (result !is BulkDataFetcher.BulkDataResult.Success) return Result.Failed
        val groups = result.bulkData.groups.map { groupDecryptor.decryptGroup(it)?.id }
        val hosts = result.bulkData.hosts.map { hostDecryptor.decryptHost(it)?.id }
        return Result.Success(groups, hosts)
    }
}
