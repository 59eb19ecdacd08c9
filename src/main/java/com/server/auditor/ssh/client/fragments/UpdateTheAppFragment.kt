/*
 * Runs an update-info screen as a Moxy fragment. The presenter tells which of three states to show
 * (update available, no update, updated) and when to close, and the fragment fills in the message
 * and the update button. Availability is checked again on each resume, so coming back from the
 * store refreshes the state.
 */
package com.server.auditor.ssh.client.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.PublicKeysBinding
import com.server.auditor.ssh.client.presenters.UpdateInfoPresenter
import app.databinding.UpdateTheAppBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The update screen's one destination (UpdateInfoActivity): tells whether a newer version is
 * available and opens the store page; dismissing closes the activity.
 */
class UpdateTheAppFragment : MvpAppCompatFragment(), PublicKeysBinding {

    private val presenter by moxyPresenter { UpdateInfoPresenter() }

    private var binding: UpdateTheAppBinding? = null

    /**
     * Any view access outside the span from onCreateView to onDestroyView throws here, instead of
     * failing later on a null.
     */
    private fun getBinding(): UpdateTheAppBinding = binding ?: throw IllegalStateException()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = UpdateTheAppBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onResume() {
        super.onResume()
        presenter.applyAvailability()
    }

    override fun onDestroyView() {
        // The binding is cleared before super, so any callback that arrives during or after
        // teardown reaches the exception in getBinding.
        binding = null
        super.onDestroyView()
    }

    override fun initView() = with(getBinding()) {
        updateButton.setOnClickListener { openStorePage() }
        dismissButton.setOnClickListener { presenter.onDismissClick() }
    }

    private fun openStorePage() {
        val packageName = requireContext().packageName
        try {
            // The market scheme opens the store app. When no activity handles it, the same package
            // is opened on the store's web page in a browser.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    override fun showUpdateAvailable() = with(getBinding()) {
        // The sync server's 490 text (the version to update to), when the main screen passed it on.
        updateMessage.text = requireActivity().intent.getStringExtra("bundle_outdated_message")
            ?: getString(R.string.update_info_update_available)
        updateButton.visibility = View.VISIBLE
    }

    override fun showNoUpdate() = with(getBinding()) {
        updateMessage.setText(R.string.update_info_no_update)
        // Both states without an update hide the update button again, undoing what
        // showUpdateAvailable made visible.
        updateButton.visibility = View.GONE
    }

    override fun showUpdateSuccess() = with(getBinding()) {
        updateMessage.setText(R.string.update_info_update_success)
        updateButton.visibility = View.GONE
    }

    override fun closeScreen() {
        requireActivity().finish()
    }
}
