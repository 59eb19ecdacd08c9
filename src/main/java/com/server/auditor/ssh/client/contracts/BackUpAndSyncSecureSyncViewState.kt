/*
 * Implements BackUpAndSyncSecureSyncView over CommandViewState, using each method name as its tag.
 * The two dialogs are one-shot. Every other call, including showPasswordSetup and hideProgress, is
 * a state call, and its newest instance per name is replayed to a view that attaches later.
 */
package com.server.auditor.ssh.client.contracts

/**
 * Moxy view state for BackUpAndSyncSecureSyncView: switch and field states keep their newest call,
 * dialogs run once.
 */
class BackUpAndSyncSecureSyncViewState : CommandViewState<BackUpAndSyncSecureSyncView>(), BackUpAndSyncSecureSyncView {
    override fun initView() = state("initView") { it.initView() }
    override fun setSyncSwitch(enabled: Boolean) = state("setSyncSwitch") { it.setSyncSwitch(enabled) }
    override fun setSyncSwitchEnabled(enabled: Boolean) = state("setSyncSwitchEnabled") { it.setSyncSwitchEnabled(enabled) }
    override fun setPasswordFieldsEnabled(enabled: Boolean) = state("setPasswordFieldsEnabled") { it.setPasswordFieldsEnabled(enabled) }
    override fun showPasswordSetup() = state("showPasswordSetup") { it.showPasswordSetup() }
    override fun hideProgress() = state("hideProgress") { it.hideProgress() }
    /**
     * A dialog requested while no view is attached waits in the queue, shows once when a view
     * attaches, and is then dropped.
     */
    override fun showSyncEnabledDialog() = once("showSyncEnabledDialog") { it.showSyncEnabledDialog() }
    override fun showSyncSetupDialog() = once("showSyncSetupDialog") { it.showSyncSetupDialog() }
    override fun showSyncState(enabled: Boolean) = state("showSyncState") { it.showSyncState(enabled) }
}
