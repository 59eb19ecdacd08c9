/*
 * A Moxy fragment with view binding in which the presenter drives the switch, the password fields,
 * the progress and two dialogs, while the fragment reports switch changes and the set-up click.
 * The sync mode in AppStorage is written from here, in showSyncState and in the set-up dialog, so
 * the stored mode follows what the screen shows.
 */
package com.server.auditor.ssh.client.fragments.backupandsync

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.BackUpAndSyncSecureSyncView
import com.server.auditor.ssh.client.presenters.backupandsync.BackUpAndSyncSecureSyncSetupScreenPresenter
import databinding.BackupAndSyncSecureSyncSetupBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Sets up secure sync: the switch says whether to sync, set up confirms it. A signed-in account
 * turns sync on after the confirmation dialog; without an account the choice is kept for the
 * sign-in (AppStorage's sync mode).
 */
class BackUpAndSyncSecureSyncSetupScreen : MvpAppCompatFragment(), BackUpAndSyncSecureSyncView {
    private var binding: BackupAndSyncSecureSyncSetupBinding? = null

    private val presenter by moxyPresenter { BackUpAndSyncSecureSyncSetupScreenPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BackupAndSyncSecureSyncSetupBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun initView() {
        val binding = binding ?: return
        // setSyncSwitch changes isChecked from code, and a CompoundButton calls this listener
        // whenever its state actually changes. So presenter-driven updates also come back to the
        // presenter here.
        binding.syncSwitch.setOnCheckedChangeListener { _, checked -> presenter.notifySyncChanged(checked) }
        binding.setupButton.setOnClickListener {
            // The switch's value is what the presenter sets up.
            presenter.setSyncEnabledState(binding.syncSwitch.isChecked)
            presenter.updateSyncState()
        }
    }

    override fun setSyncSwitch(enabled: Boolean) {
        binding?.syncSwitch?.isChecked = enabled
    }

    override fun setSyncSwitchEnabled(enabled: Boolean) {
        binding?.syncSwitch?.isEnabled = enabled
    }

    override fun setPasswordFieldsEnabled(enabled: Boolean) {
        binding?.passwordSetup?.isEnabled = enabled
    }

    override fun showPasswordSetup() {
        binding?.passwordSetup?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        binding?.progress?.visibility = View.GONE
    }

    override fun showSyncEnabledDialog() {
        // Its OK button both stores sync mode as on and shows the on state; leaving the dialog
        // without pressing the button does neither.
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.backup_and_sync_enabled_dialog_message)
            .setPositiveButton(android.R.string.ok) { _, _ -> showSyncState(true) }
            .show()
    }

    override fun showSyncSetupDialog() {
        // Cancel reports to the presenter; dismissing the dialog without pressing a button runs
        // neither callback.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.backup_and_sync_setup_dialog_title)
            .setMessage(R.string.backup_and_sync_setup_dialog_message)
            .setPositiveButton(R.string.backup_and_sync_turn_on) { _, _ ->
                AppStorage.getInstance().setSyncMode(AppStorage.SYNC_MODE_ON)
                // The mode is stored as on before the full sync starts. showSyncState then stores
                // on again and updates the label.
                ServiceContainer.getInstance().syncServiceHelper.startFullSync()
                showSyncState(true)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> presenter.onSetupCancelled() }
            .show()
    }

    override fun showSyncState(enabled: Boolean) {
        // Showing a state also stores it, so showSyncState(false) turns sync mode off in
        // AppStorage and not just the label.
        AppStorage.getInstance().setSyncMode(if (enabled) AppStorage.SYNC_MODE_ON else AppStorage.SYNC_MODE_OFF)
        binding?.syncState?.setText(if (enabled) R.string.backup_and_sync_state_on else R.string.backup_and_sync_state_off)
    }
}
