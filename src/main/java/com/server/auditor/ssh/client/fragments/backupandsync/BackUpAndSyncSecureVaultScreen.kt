/*
 * A Moxy fragment with view binding for the secure vault page. Once its view is set up, it tells
 * the presenter the page has loaded. The presenter later calls back to hide the progress and to
 * report the vault as synced.
 */
package com.server.auditor.ssh.client.fragments.backupandsync

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.BackUpAndSyncSecureVaultView
import com.server.auditor.ssh.client.presenters.backupandsync.BackUpAndSyncSecureVaultScreenPresenter
import databinding.BackupAndSyncSecureVaultBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** The secure vault page of the backup and sync flow: done records the vault as synced. */
class BackUpAndSyncSecureVaultScreen : MvpAppCompatFragment(), BackUpAndSyncSecureVaultView {
    private var binding: BackupAndSyncSecureVaultBinding? = null

    private val presenter by moxyPresenter { BackUpAndSyncSecureVaultScreenPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BackupAndSyncSecureVaultBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun initView() {
        binding?.vaultSyncedButton?.setOnClickListener { presenter.completeVaultSync() }
        // Called after the listener is set, so the button already works when the presenter
        // responds.
        presenter.notifyVaultLoaded()
    }

    override fun hideProgress() {
        binding?.progress?.visibility = View.GONE
    }

    override fun onVaultSynced() {
        binding?.vaultState?.setText(R.string.backup_and_sync_vault_synced)
        // The synced label is set just before the pop, which leaves this page and returns to the
        // screen below it on the back stack.
        findNavController().popBackStack()
    }
}
