/*
 * Drives a purchase-restore screen in Moxy: the first attach starts the restore and purchase-state
 * observation, and the public methods launch coroutines in presenterScope that each forward one
 * command to the view.
 */
package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.RestoringPurchaseView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class RestoringPurchasePresenter : MvpPresenter<RestoringPurchaseView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Runs before startRestoreJob, so the view receives startRestore ahead of
        // observePurchaseState.
        viewState.startRestore()
        startRestoreJob()
    }

    private fun startRestoreJob() {
        viewState.observePurchaseState()
    }

    fun restartRestoreJob() {
        presenterScope.launch {
            startRestoreJob()
        }
    }

    fun startNotifyJob() {
        presenterScope.launch {
            viewState.navigateToEndOfTrial()
        }
    }

    fun startShowErrorJob() {
        presenterScope.launch {
            viewState.completeProgress()
        }
    }

    fun startDelayedViewJob() {
        presenterScope.launch {
            // Waits 250 ms before navigating; if presenterScope is cancelled during the wait, the
            // navigation never happens.
            delay(250L)
            viewState.navigateToSubscription()
        }

    }

    fun onRestoreSkipped() {

    }

}
