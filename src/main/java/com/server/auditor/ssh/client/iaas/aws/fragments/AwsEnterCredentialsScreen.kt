/*
 * Collects an AWS access key, secret, region and optional bucket, and serves as the Moxy view for
 * AwsCredentialsPresenter. The presenter drives the screen by calling the view methods: field
 * values, errors, loading and import visibility, and navigation. Each view method wraps its work
 * in launchWhenStarted or launchOnUI. User actions flow back from the toolbar, submit button,
 * switch and continue button into presenter methods. Those click listeners are installed only when
 * the presenter calls resetState, and the binding exists only between onCreateView and
 * onDestroyView.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import aws.ui.AwsCredentialsModel as AwsCredentials
import aws.ui.RegionCallback
import aws.ui.RegionPickerDialog
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.AwsCredentialsView
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.presenters.sftp.AwsCredentialsPresenter
import databinding.AwsEnterCredentialsBinding
import app.hostmenu.SnackbarHelper
import launchers.launchOnUI
import launchers.launchWhenStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class AwsEnterCredentialsScreen : MvpAppCompatFragment(), AwsCredentialsView {

    /**
     * The moxyPresenter delegate lets Moxy create and keep the presenter, so it can outlive this
     * fragment's view.
     */
    private val presenter by moxyPresenter { AwsCredentialsPresenter() }


    private var _binding: AwsEnterCredentialsBinding? = null
    /**
     * Reads go through requireBinding, so touching the binding outside the view lifetime throws
     * IllegalStateException instead of returning null.
     */
    private val binding get() = requireBinding()


    private val regionListener = object : RegionCallback {
        // Picker selections go through setRegion, so they get the same blank-label fallback and
        // compare-before-set logic as presenter updates.
        override fun onRegionSelected(regionName: String) = setRegion(regionName)
    }


    private fun showSnackbar(message: String) {
        // When the view is already gone, no snackbar is shown and the message is dropped.
        view?.let { currentView ->
            SnackbarHelper.makeSnackbar(requireActivity(), currentView, message, 0).show()
        }
    }


    override fun onCreateView(
        layoutInflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(layoutInflater, parent, savedInstanceState)
        // attachToParent is false because the fragment attaches the returned root itself.
        _binding = AwsEnterCredentialsBinding.inflate(layoutInflater, parent, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference keeps the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

    override fun setLoadingVisible(isVisible: Boolean) {
        launchOnUI {
            binding.loadingLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun showNetworkError() {
        launchWhenStarted {
            showSnackbar(getString(R.string.aws_network_error))
        }
    }

    override fun showError(errorMessage: String) {
        launchWhenStarted {
            // Blank messages are ignored, so an empty error from the presenter shows nothing.
            if (errorMessage.isNotBlank()) {
                showSnackbar(errorMessage)
            }
        }
    }

    override fun openRegionPicker() {
        launchWhenStarted {
            val regionPickerDialog = RegionPickerDialog(requireContext(), regionListener)
            regionPickerDialog.show()
        }
    }

    override fun setAccessKey(accessKeyValue: String) {
        launchWhenStarted {
            // The text is written only when it differs, so repeated pushes of the same value leave
            // the field and its cursor untouched.
            binding.accessKeyInput.takeIf { it.text.toString() != accessKeyValue }?.setText(accessKeyValue)
        }
    }

    override fun setAccessKeyError(errorMessage: String) {
        launchWhenStarted {
            binding.accessKeyInputLayout.error = errorMessage
        }
    }

    override fun setSecretToken(secretTokenValue: String) {
        launchWhenStarted {
            binding.secretTokenInput.takeIf { it.text.toString() != secretTokenValue }?.setText(secretTokenValue)
        }
    }

    override fun setSecretTokenError(errorMessage: String) {
        launchWhenStarted {
            binding.secretTokenInputLayout.error = errorMessage
        }
    }

    override fun setRegion(region: String) {
        launchWhenStarted {
            val selectLabel = getString(R.string.choose_region)
            // Comparing against the current text avoids rewriting an unchanged value.
            val currentValue = binding.regionText.text.toString()

            // A blank region falls back to the "choose region" label
            when {
                // Example: with region "" and the label already shown, neither branch runs; with
                // "eu-west-1" while the label is shown, the second branch writes "eu-west-1".
                region.isBlank() && selectLabel != currentValue -> {
                    binding.regionText.setText(selectLabel)
                }
                !region.isBlank() && currentValue != region -> {
                    binding.regionText.setText(region)
                }
            }
        }
    }

    override fun showImportMenu() {
        launchWhenStarted {
            PopupMenu(requireContext(), binding.toolbarLayout.importButton).apply {
                menuInflater.inflate(R.menu.aws_import_menu, menu)
                setOnMenuItemClickListener {
                    // Only the forget_aws_credentials item calls requestBuckets; returning false
                    // leaves the click unconsumed.
                    if (it.itemId == R.id.forget_aws_credentials) {
                        presenter.requestBuckets()
                    }
                    return@setOnMenuItemClickListener false
                }
                show()
            }
        }
    }

    override fun setBucket(specificBucket: String) {
        launchWhenStarted {
            binding.specificBucketInput.takeIf { it.text.toString() != specificBucket }?.setText(specificBucket)
        }
    }

    override fun showBuckets(buckets: List<HostBucketWrapper>) {
        launchWhenStarted {
            // The bucket list is passed to the navigation action as an array argument.
            val action = AwsEnterCredentialsScreenDirections.actionAwsEnterCredentialsToS3BucketsList(buckets.toTypedArray())
            findNavController().navigate(action)
        }
    }

    override fun resetState() {
        launchWhenStarted {
            // This is the only place the toolbar and input listeners are installed, so clicks do
            // nothing until the presenter calls resetState.
            setupToolbar()
            setupListeners()
        }
    }

    override fun setImportVisible(isVisible: Boolean) {
        launchOnUI {
            // INVISIBLE, unlike the GONE used for loading, keeps the button's space so the toolbar
            // layout does not shift.
            val visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
            binding.toolbarLayout.importButton.visibility = visibility
        }
    }

    override fun navigateBack() {
        launchWhenStarted {
            // Pops the navigation stack, or closes the activity when there is no destination
            with(findNavController()) {
                if (currentDestination != null) {
                    popBackStack()
                } else {
                    requireActivity().finish()
                }
            }
        }
    }

    override fun returnSelectedHost(hostBucketWrapper: HostBucketWrapper) {
        launchWhenStarted {
            // The chosen host is set as the activity result with code 1002 under the key
            // "selected_aws_host" before the activity finishes.
            requireActivity().setResult(
                1002,
                Intent().putExtra("selected_aws_host", hostBucketWrapper)
            )
            requireActivity().finish()
        }
    }

    /**
     * Values are read at click time in the order key, secret, region, bucket; the region is the
     * label text when no region was chosen.
     */
    private fun readCredentialsInput(): AwsCredentials {
        return AwsCredentials(
            requireBinding().accessKeyInput.text.toString(),
            requireBinding().secretTokenInput.text.toString(),
            requireBinding().regionText.text.toString(),
            requireBinding().specificBucketInput.text.toString()
        )
    }

    private fun setupToolbar() {
        with(requireBinding().toolbarLayout) {
            title.text = getString(R.string.aws_credentials_title)
            importButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), 2131231403))
            // Back clicks ask the presenter for the empty state rather than popping navigation
            // directly.
            backButton.setOnClickListener(::handleBackClick)
            importButton.setOnClickListener(::handleMenuClick)
        }
    }

    private fun handleBackClick(view: View) {
        requirePresenter().showEmptyState()
    }

    private fun handleMenuClick(v: View) {
        requirePresenter().resetView()
    }

    /**
     * setupListeners is an expression body over with(), so it returns Unit.
     */
    private fun setupListeners() = with(requireBinding()) {
        actionsLayout.submitButton.setOnClickListener(::handleSubmitClick)
        actionsLayout.saveCredentialsSwitch.setOnCheckedChangeListener(::handleCheckChanged)
        continueButton.setOnClickListener(::handleContinueClick)
    }

    private fun handleSubmitClick(view: View) {
        // The switch's state is read here at submit time; its change listener forwards nothing
        // useful.
        requirePresenter().saveCredentials(
            awsCredentials = readCredentialsInput(),
            useKeychain = requireBinding().actionsLayout.saveCredentialsSwitch.isChecked
        )
    }

    private fun handleCheckChanged(button: CompoundButton, checked: Boolean) {
        // Toggling the switch only calls doNothing; the value matters only when submit is pressed.
        requirePresenter().doNothing()
    }

    private fun handleContinueClick(view: View) {
        requirePresenter().showBucketsScreen()
    }

    private fun requireBinding(): AwsEnterCredentialsBinding =
        _binding ?: throw IllegalStateException()

    private fun requirePresenter(): AwsCredentialsPresenter = presenter
}
