/*
 * Implements HostSecurityView by routing every call through CommandViewState's state or once
 * helpers. Each call is tagged with its own method name, and its lambda calls that same method on
 * the view it receives. Arguments pass through unchanged, and no logic is added beyond choosing
 * the helper and the tag.
 */
package com.server.auditor.ssh.client.debug

import com.server.auditor.ssh.client.contracts.CommandViewState

/** Moxy view state for the debug panel (HostSecurityView). */
class DebugPanelViewState : CommandViewState<HostSecurityView>(), HostSecurityView {

    override fun showKeyWarning() = state("showKeyWarning") { it.showKeyWarning() }

    override fun hideKeyWarning() = state("hideKeyWarning") { it.hideKeyWarning() }

    override fun setFingerprintVisible(switchable: Boolean) = state("setFingerprintVisible") { it.setFingerprintVisible(switchable) }

    /**
     * The only method routed through once instead of state; every other method here uses state.
     */
    override fun showInfoSnackbar(message: String?) = once("showInfoSnackbar") { it.showInfoSnackbar(message) }

    override fun setPasswordVisible(switchable: Boolean) = state("setPasswordVisible") { it.setPasswordVisible(switchable) }

    /**
     * errorCode passes through as an int, and its meaning is left to the view.
     */
    override fun showErrorCode(errorCode: Int) = state("showErrorCode") { it.showErrorCode(errorCode) }

    override fun clearHostList() = state("clearHostList") { it.clearHostList() }

    override fun showEmptyState() = state("showEmptyState") { it.showEmptyState() }

    override fun setKeyVisible(switchable: Boolean) = state("setKeyVisible") { it.setKeyVisible(switchable) }

    override fun refreshHostList() = state("refreshHostList") { it.refreshHostList() }

    override fun setInteractiveEnabled(switchable: Boolean) = state("setInteractiveEnabled") { it.setInteractiveEnabled(switchable) }

    override fun setIdentityVisible(switchable: Boolean) = state("setIdentityVisible") { it.setIdentityVisible(switchable) }

    override fun showRetryButton() = state("showRetryButton") { it.showRetryButton() }

    override fun hideRetryButton() = state("hideRetryButton") { it.hideRetryButton() }

    override fun setProgressEnabled(switchable: Boolean) = state("setProgressEnabled") { it.setProgressEnabled(switchable) }

    override fun setSaveEnabled(switchable: Boolean) = state("setSaveEnabled") { it.setSaveEnabled(switchable) }
}
