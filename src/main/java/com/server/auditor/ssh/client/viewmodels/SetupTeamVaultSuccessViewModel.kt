package com.server.auditor.ssh.client.viewmodels

import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.models.SetupTalmeLioShareEntitiesSectionType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The result of a team vault setup: what was moved into the vault, else how many people were
 * invited, else nothing.
 */
class SetupTeamVaultSuccessViewModel(
    invitedCount: Int,
    sharedEntities: List<SetupTalmeLioShareEntitiesSectionType>,
) : ViewModel() {

    sealed class UiState {
        data object Empty : UiState()
        data class Invited(val count: Int) : UiState()
        data class Moved(val sharedEntities: List<SetupTalmeLioShareEntitiesSectionType>) : UiState()
    }

    private val state = MutableStateFlow(
        when {
            sharedEntities.any { it.items.isNotEmpty() } -> UiState.Moved(sharedEntities)
            invitedCount > 0 -> UiState.Invited(invitedCount)
            else -> UiState.Empty
        }
    )

    val uiState: StateFlow<UiState> = state
}
