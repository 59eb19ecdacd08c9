package com.server.auditor.ssh.client.presenters.sftp

import com.server.auditor.ssh.client.contracts.sftp.LocalStoragePickerViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the Moxy view state used by LocalStoragePickerPresenter. The backticked name is the one
 * Moxy resolves from the presenter class.
 */
class `LocalStoragePickerPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = LocalStoragePickerViewState()
}
