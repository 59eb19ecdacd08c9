package com.server.auditor.ssh.client.fragments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import app.hostmenu.collectAsEffect
import com.server.auditor.ssh.client.viewmodels.SetupTeamVaultEntitiesToShareScreenViewModel.Event

/**
 * The entities-to-share screen as its view model has it: the sections drawn by the screen, and
 * each event of the view model turned into the screen's navigation.
 */
@Composable
fun SetupTalmeLioEntitiesToShareRoot(screen: SetupTalmeLioEntitiesToShareScreen) {
    val viewModel = SetupTalmeLioEntitiesToShareScreen.`access$getViewModel`(screen)
    val state by viewModel.uiState.collectAsState()
    viewModel.events.collectAsEffect { event ->
        when (event) {
            is Event.Shared -> SetupTalmeLioEntitiesToShareScreen.`access$navigateToSuccessScreen`(screen, event.invitedCount, event.sections)
            Event.InternalError -> SetupTalmeLioEntitiesToShareScreen.`access$navigateToInternalErrorScreen`(screen)
            Event.Back -> SetupTalmeLioEntitiesToShareScreen.`access$finishIfNoBackStack`(screen)
            is Event.Close -> SetupTalmeLioEntitiesToShareScreen.closeWithResult(screen, event.resultCode)
        }
    }
    SetupTalmeLioEntitiesToShareScreen.`access$ScreenContent`(screen, state, currentComposer, 0)
}
