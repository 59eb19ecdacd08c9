/*
 * Builds the entities-to-share view model from the entity array, funnel id and invited count it
 * was constructed with, whatever class the provider asks for.
 */
package factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import com.server.auditor.ssh.client.viewmodels.SetupTeamVaultEntitiesToShareScreenViewModel

/** Makes the team vault setup's entities-to-share view model from the screen's navigation arguments. */
class SetupTalmeLioEntitiesToShareViewModelFactory(
    private val entities: Array<TypedEntityIdentifier>,
    private val analyticsFunnelId: String,
    private val invitedCount: Int,
) : ViewModelProvider.Factory {

    /**
     * The cast is unchecked: any modelClass gets this one view model, and toList hands it the
     * entities as a new list rather than the array itself.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SetupTeamVaultEntitiesToShareScreenViewModel(entities.toList(), analyticsFunnelId, invitedCount) as T
}
