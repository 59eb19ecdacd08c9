/*
 * Drives a prototype connection-progress screen by forwarding each call to the AuthStepsView
 * through Moxy's viewState, which passes commands to whichever view is attached. Every launch
 * method wraps its single view call in a coroutine on presenterScope, which is tied to the
 * presenter's lifetime.
 */
package com.server.auditor.ssh.client.debug

import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ConnectionProgressPrototypePresenter: MvpPresenter<AuthStepsView>() {

    /**
     * Moxy runs this only on the first view attach, so initViews is sent before any step, progress
     * or result command.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initViews()
    }
    
    fun launchAddFingerprintStep() {
        presenterScope.launch { viewState.addFingerprintStep() }
    }

    fun launchAddIdentityStep() {
        presenterScope.launch { viewState.addIdentityStep() }
    }

    fun launchAddInteractiveStep() {
        presenterScope.launch { viewState.addInteractiveStep() }
    }

    fun launchAddKeyStep() {
        presenterScope.launch { viewState.addKeyStep() }
    }

    fun launchAddPasswordStep() {
        presenterScope.launch { viewState.addPasswordStep() }
    }

    fun launchHideProgress() {
        presenterScope.launch { viewState.hideProgress() }
    }

    fun launchMarkFailed() {
        presenterScope.launch { viewState.markFailed() }
    }

    fun launchMarkSuccess() {
        presenterScope.launch { viewState.markSuccess() }
    }

    fun launchShowProgress() {
        presenterScope.launch { viewState.showProgress() }
    }
    
}
