/*
 * The presenter drives this screen through the ConfirmLogoutView calls, and initView wires the two
 * buttons to it. How the activity ends depends on the call. navigateToSignIn finishes with
 * RESULT_OK. closeScreen finishes without setting a result, so the opener gets RESULT_CANCELED.
 * Every binding access is null-safe, so view calls made after onDestroyView do nothing.
 */
package com.server.auditor.ssh.client.navigation.account

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.account.ConfirmLogoutView
import com.server.auditor.ssh.client.presenters.account.ConfirmLogoutPresenter
import databinding.ConfirmLogoutBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The log-out confirmation the account screen opens (AccountLogoutFlow): log out wipes the
 * account's local data, and the flow ends with RESULT_OK.
 */
class ConfirmLogoutScreen : MvpAppCompatFragment(), ConfirmLogoutView {

    private var binding: ConfirmLogoutBinding? = null

    /**
     * The fragment never builds this presenter itself; moxyPresenter creates it and hands it this
     * view.
     */
    private val presenter by moxyPresenter { ConfirmLogoutPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ConfirmLogoutBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * The listeners are set here, when the presenter calls initView, rather than in onViewCreated.
     */
    override fun initView() {
        binding?.logoutButton?.setOnClickListener { presenter.performLogout() }
        binding?.cancelButton?.setOnClickListener { presenter.onCancel() }
    }

    /** Biometric keys live only on this device: the user confirms losing them first. */
    override fun showBiometricLogoutDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.logout_biometric_title)
            .setMessage(R.string.logout_biometric_message)
            .setPositiveButton(R.string.account_logout) { _, _ -> presenter.onLogoutAccepted() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun showLoading() {
        binding?.progress?.visibility = View.VISIBLE
        // The logout button is disabled while a logout runs, so a second tap cannot start another
        // one. hideLoading turns it back on.
        binding?.logoutButton?.isEnabled = false
    }

    override fun hideLoading() {
        binding?.progress?.visibility = View.GONE
        binding?.logoutButton?.isEnabled = true
    }

    override fun navigateToSignIn() {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    /**
     * No setResult call is made here, so the opener sees the default RESULT_CANCELED and treats it
     * as not logged out.
     */
    override fun closeScreen() {
        requireActivity().finish()
    }
}
