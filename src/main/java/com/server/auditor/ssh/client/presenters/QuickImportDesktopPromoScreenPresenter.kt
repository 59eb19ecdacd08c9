/*
 * Runs the quick-import promo screen, which offers to import from a desktop app, by turning clicks
 * and import callbacks into coroutines on presenterScope that update two progress buttons (import
 * and action) and send ViewCommand values to the view. onContinueClicked reports the click to
 * analytics, hides the import state, shows a spinner and then calls importHelper.runImport. The
 * helper reports back through the ImportHelper.Callbacks overrides, including showError.
 */
package com.server.auditor.ssh.client.presenters

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.contracts.views.SshKeyHostsCallbacks
import com.server.auditor.ssh.client.widget.ProgressButton
import app.di.ServiceLocator
import importer.ImportHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.sync2.QuickImportPromoSender

class QuickImportDesktopPromoScreenPresenter :
    MvpPresenter<SshKeyHostsCallbacks>(),
    ImportHelper.Callbacks {

    private val repository = AvoAnalytics.getInstance()
    /**
     * This presenter is passed as the callbacks object, so the overridden callback methods below
     * receive ImportHelper's results.
     */
    private val importHelper = ImportHelper(
        QuickImportPromoSender(
            ServiceLocator.getSyncApiClientFactory()
        ),
        this
    )

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Moxy calls this only for the first attached view, so a recreated view does not get
        // initView again.
        viewState.initView()
    }

    override fun onPromoItemClick(position: Int) {
        presenterScope.launch {
            viewState.setImportButtonState(ProgressButton.ButtonState.Default)
        }
    }

    override fun onLearnMoreClicked() {
        presenterScope.launch {
            viewState.setImportButtonState(ProgressButton.ButtonState.Default)
        }
    }

    override fun onSkipClicked() {
        presenterScope.launch {
            viewState.setImportButtonState(ProgressButton.ButtonState.Complete)
            viewState.showImportState(ViewCommand.Dismiss)
        }
    }

    override fun onCloseClicked() {
        presenterScope.launch {
            viewState.setImportButtonState(ProgressButton.ButtonState.Complete)
            viewState.showImportState(ViewCommand.Idle)
        }
    }

    fun onContinueClicked() {
        presenterScope.launch {
            repository.reportContinueClicked()
            viewState.showImportState(ViewCommand.Hide)
            // Hide and Indeterminate are sent before runImport, which then runs inside the same
            // coroutine, so the spinner shows while the import is in progress.
            viewState.setImportButtonState(ProgressButton.ButtonState.Indeterminate)
            importHelper.runImport()
        }
    }

    fun onImportClicked() {
        presenterScope.launch {
            repository.reportImportClicked()
            viewState.setActionButtonState(ProgressButton.ButtonState.Indeterminate)
            viewState.startAction()
        }
    }

    fun onDelayedEnable() {
        presenterScope.launch {
            // Every call starts its own 500 ms delay, and each one ends by setting the action
            // button to Default.
            delay(500)
            viewState.setActionButtonState(ProgressButton.ButtonState.Default)
        }
    }

    fun onRetryClicked() {
        presenterScope.launch {
            viewState.setActionButtonState(ProgressButton.ButtonState.Complete)
        }
    }

    fun hidePromo() {
        presenterScope.launch {
            viewState.closeScreen()
        }
    }

    override fun showError(errorMessage: String) {
        presenterScope.launch {
            // Skip and close also set Complete, but this path passes the error text to the view
            // through CustomError.
            viewState.setImportButtonState(ProgressButton.ButtonState.Complete)
            viewState.showImportState(ViewCommand.CustomError(errorMessage))
        }
    }

    sealed class ViewCommand {
        object Hide : ViewCommand()
        object Idle : ViewCommand()
        object Dismiss : ViewCommand()
        data class CustomError(val errorMessage: String) : ViewCommand()
    }

    companion object
}
