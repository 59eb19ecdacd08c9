package gi

import app.sync.keys.PersonalKeyCrypto
import app.sync.keys.VaultKeyCrypto
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import soldezo.BulkDataFetcher
import soldezo.DeactivateTeamRepository

/**
 * The end of a team trial on the sync server: the team's shared data is read (it moves from the
 * team's default vault keys to the personal vault keys) and the team is deactivated; the owner
 * goes on with Pro when the account has it, else with Starter.
 */
class TeamTrialSyncComponents(
    private val bulkDataFetcher: BulkDataFetcher,
    private val deactivateTeamRepository: DeactivateTeamRepository,
    private val termiusStorage: TermiusStorage,
    val defaultVaultCrypto: VaultKeyCrypto,
    val personalVaultCrypto: PersonalKeyCrypto,
) {

    sealed class Result {
        data class Success(val bulkAccount: BulkAccountResponse) : Result()
        data object Failed : Result()
    }

    suspend fun runSetup(): Result {
        if (bulkDataFetcher.fetchBulkData() !is BulkDataFetcher.BulkDataResult.Success) return Result.Failed
        val targetPlan = if (termiusStorage.isPro) PRO_PLAN else STARTER_PLAN
        return when (val result = deactivateTeamRepository.deactivateTeam(DeactivateTeamRequestBody(targetPlan))) {
            is DeactivateTeamRepository.DeactivateTeamResult.Success -> Result.Success(result.bulkAccount)
            else -> Result.Failed
        }
    }

    private companion object {
        const val PRO_PLAN = "Pro"
        const val STARTER_PLAN = "Starter"
    }
}
