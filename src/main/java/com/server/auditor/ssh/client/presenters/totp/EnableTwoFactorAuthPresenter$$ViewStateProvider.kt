/*
 * Supplies Moxy with the view state for EnableTwoFactorAuthPresenter. The view state it returns
 * implements SyncSettingsView, and a new one is built on each call. Each call is wrapped in a
 * lambda that repeats it on a view and is passed to CommandViewState with a key. Display calls go
 * through state; one-shot actions such as closing the screen, refreshing the list, clearing input
 * or moving to the next step go through once.
 */
package com.server.auditor.ssh.client.presenters.totp

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.SyncSettingsView
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `EnableTwoFactorAuthPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SyncSettingsViewState()
}

class SyncSettingsViewState : CommandViewState<SyncSettingsView>(), SyncSettingsView {
    override fun initView() = state("initView") { it.initView() }
    /**
     * showLoading, showEmptyState and showSuccess all pass the key "content"; only their lambdas
     * tell them apart.
     */
    override fun showLoading() = state("content") { it.showLoading() }
    override fun showEmptyState() = state("content") { it.showEmptyState() }
    override fun showSuccess() = state("content") { it.showSuccess() }
    override fun showProgress() = state("progress") { it.showProgress() }
    /**
     * dismissActions shares the key "progress" with showProgress, even though its name differs.
     */
    override fun dismissActions() = state("progress") { it.dismissActions() }
    override fun setRefreshing(value: Boolean) = state("setRefreshing") { it.setRefreshing(value) }
    override fun showMessage(message: String?) = state("showMessage") { it.showMessage(message) }
    override fun showPageNumber(pageNumber: Int) = state("showPageNumber") { it.showPageNumber(pageNumber) }
    override fun showError() = once("showError") { it.showError() }
    override fun showUnexpectedError() = once("showUnexpectedError") { it.showUnexpectedError() }
    override fun hideDialog() = once("hideDialog") { it.hideDialog() }
    override fun openSettings() = once("openSettings") { it.openSettings() }
    override fun closeScreen() = once("closeScreen") { it.closeScreen() }
    override fun refreshList() = once("refreshList") { it.refreshList() }
    override fun clearInput() = once("clearInput") { it.clearInput() }
    override fun showNextStep() = once("showNextStep") { it.showNextStep() }
}
