package factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.models.SetupTalmeLioShareEntitiesSectionType
import com.server.auditor.ssh.client.viewmodels.SetupTeamVaultSuccessViewModel

/** Makes the team vault setup result's view model from the screen's navigation arguments. */
class SetupTeamVaultSuccessViewModelFactory(
    private val invitedCount: Int,
    private val sharedEntities: List<SetupTalmeLioShareEntitiesSectionType>,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SetupTeamVaultSuccessViewModel(invitedCount, sharedEntities) as T
}
