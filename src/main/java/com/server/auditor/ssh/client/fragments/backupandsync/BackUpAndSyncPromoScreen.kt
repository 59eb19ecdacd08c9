/*
 * A Moxy fragment with view binding whose three buttons only report to the presenter. The
 * presenter then calls back one of the navigation methods or finishFlow. Navigation uses action
 * ids defined from this destination, so they resolve only while this screen is the current
 * destination.
 */
package com.server.auditor.ssh.client.fragments.backupandsync

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.SecureSyncView
import com.server.auditor.ssh.client.presenters.backupandsync.BackUpAndSyncPromoScreenPresenter
import databinding.BackupAndSyncPromoBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The first page of the backup and sync flow: it leads to the secure sync set-up and to the
 * secure vault page, and done ends the flow.
 */
class BackUpAndSyncPromoScreen : MvpAppCompatFragment(), SecureSyncView {
    private var binding: BackupAndSyncPromoBinding? = null

    private val presenter by moxyPresenter { BackUpAndSyncPromoScreenPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BackupAndSyncPromoBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun initView() {
        // If initView runs without a view it returns silently, and the buttons stay inert.
        val binding = binding ?: return
        // Which button leads where is decided by the presenter's callbacks, not by these
        // listeners.
        binding.secureSyncButton.setOnClickListener { presenter.showFirstPromo() }
        binding.secureVaultButton.setOnClickListener { presenter.showSecondPromo() }
        binding.doneButton.setOnClickListener { presenter.completePromo() }
    }

    override fun navigateToSecureSyncSetupScreen() {
        findNavController().navigate(R.id.action_backUpAndSyncPromoScreen_to_secureSyncSetupScreen)
    }

    override fun navigateToSecureVaultScreen() {
        findNavController().navigate(R.id.action_backUpAndSyncPromoScreen_to_secureVaultScreen)
    }

    override fun finishFlow() {
        // Finishing the activity ends the whole flow, whatever screens are on its back stack.
        requireActivity().finish()
    }
}
