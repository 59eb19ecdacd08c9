/*
 * Presenter for the OpenAI switch screen. First attach resets the view. disableOpenAi sends -1 to
 * setSwitchState from presenterScope.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.EnabledOpenAiView
import moxy.MvpPresenter
import moxy.presenterScope
import kotlinx.coroutines.launch

class EnabledOpenAiPresenter : MvpPresenter<EnabledOpenAiView>() {

    fun onOpenAiSwitched() {
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.reset()
    }

    fun disableOpenAi() {
        presenterScope.launch {
            viewState.setSwitchState(-1)
        }

    }
}
