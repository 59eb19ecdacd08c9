/*
 * Presenter for a logout step that only routes to its view: cancel navigates back, and confirm
 * asks the view to log out and then open the sign-in chooser.
 */
package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.NavigationView2
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class LogoutConfirmationPresenter : MvpPresenter<NavigationView2>() {

    fun onCancelLogout() {
        presenterScope.launch {
            viewState.navigateBack()
        }
    }

    fun onConfirmLogout() {
        presenterScope.launch {
            // Both calls run in one coroutine, so logout is requested before navigation.
            viewState.makeLogout()
            viewState.navigateToSignInChooserScreen()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }

}
