package teamtrial

import account.TrialResponse2
import account.subscription.AccountSettingsStore
import com.server.auditor.ssh.client.app.TermiusStorage
import soldezo.TeamTrialCreator

/**
 * Creates the team and its trial on the sync server, stores the team (owner flag, id) and tells
 * the callbacks whether the trial was granted.
 */
class CreateTeamTrialUseCase(
    private val teamTrialCreator: TeamTrialCreator,
    private val accountSettingsStore: AccountSettingsStore,
    private val callbacks: Callbacks,
) {
    interface Callbacks {
        /** The trial as the server reports it; null when the answer names no trial. */
        fun onTrialGranted(response: TrialResponse2?)

        fun onTrialGrantFailed()
    }

    suspend fun createTeamTrial(name: String, emails: List<String>) {
        val result = teamTrialCreator.createTeamTrial(name, emails)
        if (result is TeamTrialCreator.CreateTeamResult.Success && result.createTeamResponse.team != null) {
            accountSettingsStore.saveTeam(result.createTeamResponse)
            TermiusStorage.getInstance().setTeamId(result.createTeamResponse.team.id.toString())
            callbacks.onTrialGranted(null)
        } else {
            callbacks.onTrialGrantFailed()
        }
    }
}
