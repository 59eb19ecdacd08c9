/*
 * Forwards promotion requests to the view by launching each one on presenterScope, and calls
 * initView once, when the first view attaches. The presenter holds no state of its own.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.MultikeyPromotionView

import kotlinx.coroutines.launch

import moxy.MvpPresenter
import moxy.presenterScope

class MultikeyPromotionPresenter : MvpPresenter<MultikeyPromotionView>() {

    fun showPromotion() {
        presenterScope.launch {
            viewState.showPromotion()
        }
    }
    
    fun showPromotionDetails() {
        presenterScope.launch {
            viewState.showPromotionDetails()
        }
    }

    override fun onFirstViewAttach() {
        viewState.initView()
    }

}
