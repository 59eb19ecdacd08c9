package com.server.auditor.ssh.client.contracts

import moxy.MvpView

/**
 * The introductory offer's network-error screen: retry goes back to the screen that failed,
 * declining closes the flow.
 */
interface IntroductoryOfferNetworkErrorView : MvpView {
    fun initView()
    fun returnRetryResult()
    fun closeWithResult()
}
