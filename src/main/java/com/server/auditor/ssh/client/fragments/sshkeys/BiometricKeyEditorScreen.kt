/*
 * Acts as a thin layer between the binding and EditBiometricSshKeyPresenter. Taps and label edits
 * go to the presenter, and the presenter's view calls update the binding, most of them through
 * launch. The presenter is built from the fragment arguments: the key data and the new-key flag.
 * Several contract methods do nothing, because this layout has no matching part. Save and delete
 * leave through closeFlow with RESULT_OK, while back leaves with RESULT_CANCELED. Only one dialog
 * is held at a time, and it is dismissed together with the view.
 */
package com.server.auditor.ssh.client.fragments.sshkeys

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.core.view.isVisible
import app.quaviria.ContainerItem
import app.quaviria.HostItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.views.biometrickeys.BiometricKeyEditorView
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import com.server.auditor.ssh.client.presenters.biometrickeys.EditBiometricSshKeyPresenter
import databinding.FragmentBiometricKeyEditorBinding
import extensions.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import java.text.DateFormat
import java.util.Date

/**
 * Edits a biometric SSH key (opened from its generator, or from the keychain for a key with a
 * keystore alias): its label and certificate, and shows its public key and the hosts using it.
 * Saving or deleting closes the flow with RESULT_OK, so the keychain reloads.
 */
class BiometricKeyEditorScreen : MvpAppCompatFragment(), BiometricKeyEditorView {

    private var viewBinding: FragmentBiometricKeyEditorBinding? = null
    /**
     * Throws when read outside the span from onCreateView to onDestroyView, so a late presenter
     * call cannot touch a destroyed view silently.
     */
    private val binding: FragmentBiometricKeyEditorBinding
        get() = viewBinding ?: throw IllegalStateException()
    private var dialog: androidx.appcompat.app.AlertDialog? = null

    /**
     * The arguments are read only when the presenter is first built. If sshKeyData is missing, an
     * empty EditKeyData with a null first field is used instead of failing.
     */
    private val presenter by moxyPresenter {
        val arguments = requireArguments()
        EditBiometricSshKeyPresenter(
            BundleCompat.getParcelable(arguments, "sshKeyData", EditKeyData::class.java)
                ?: EditKeyData(null, "", "", 0),
            arguments.getBoolean("isNewKey", false)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = FragmentBiometricKeyEditorBinding.inflate(inflater, container, false)
        binding.toolbarLayout.actionButton.setText(R.string.biometric_key_save)
        binding.toolbarLayout.backButton.setOnClickListener { closeFlow(Activity.RESULT_CANCELED) }
        binding.toolbarLayout.actionButton.setOnClickListener { presenter.saveKey() }
        binding.labelEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Every edit sends the whole label, or "" when the editable is null. The setText
                // in showKeyDetails also ends up here.
                presenter.setLabelFromAlias(s?.toString() ?: "")
            }
        })
        binding.pasteCertificateButton.setOnClickListener { presenter.pasteCertificate() }
        binding.deleteButton.setOnClickListener { presenter.showConfirm() }
        return binding.root
    }

    override fun onDestroyView() {
        // Dismissed here so the dialog does not outlive the view it was shown over.
        dialog?.dismiss()
        viewBinding = null
        super.onDestroyView()
    }

    private fun closeFlow(resultCode: Int) {
        // Once the fragment is detached, activity is null and nothing happens.
        activity?.let {
            it.setResult(resultCode)
            it.finish()
        }
    }

    /**
     * Replaces any dialog already shown. With onConfirm the dialog has OK and Cancel, and only OK
     * runs the callback; without it the dialog has just OK, which closes it.
     */
    private fun showDialog(message: String, onConfirm: (() -> Unit)? = null) {
        dialog?.dismiss()
        dialog = MaterialAlertDialogBuilder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm?.invoke() }
            .apply { if (onConfirm != null) setNegativeButton(android.R.string.cancel, null) }
            .show()
    }

    override fun showKeyDetails(label: String, publicKey: String, datetime: String?, isSyncDisabled: Boolean) = launch {
        binding.labelEdit.setText(label)
        binding.publicKeyText.text = publicKey
        // A null date clears the date text.
        binding.dateText.text = datetime.orEmpty()
    }

    override fun showKeyModel(model: SshKeyDBModel) = launch {
        binding.publicKeyText.text = model.publicKey
    }

    override fun setHeader(isNewKey: Boolean, label: String, subtitle: String?) = launch {
        // A null subtitle falls back to the generic editor title.
        binding.toolbarLayout.toolbarTitle.text = subtitle ?: getString(R.string.biometric_key_editor_title)
    }

    /** The key is gone (deleted, or none was given): the flow ends and the keychain reloads. */
    override fun showEmptyState() = launch { closeFlow(Activity.RESULT_OK) }

    override fun notifyKeyUpdated(id: Int) = launch { closeFlow(Activity.RESULT_OK) }

    override fun setCertificateSectionVisible(isVisible: Boolean) = launch {
        // Here the certificate section flag toggles the hosts text.
        binding.hostsText.isVisible = isVisible
    }

    override fun showCertificates(list: ArrayList<ContainerItem>) = launch {
        // Only host items are listed, by alias, and joined with ", ". A null alias adds an empty
        // entry.
        binding.hostsText.text = getString(R.string.biometric_key_used_by,
            list.filterIsInstance<HostItem>().joinToString { it.host.alias.orEmpty() })
    }

    override fun onCertificateImported() = Unit

    /**
     * Whatever text arrives, the dialog shows the invalid certificate message, not that text.
     */
    override fun showKeyText(text: String) = launch { showDialog(getString(R.string.biometric_key_certificate_invalid)) }

    override fun setPasswordVisible(isVisible: Boolean) = Unit

    override fun setCertificateEditable(isEditable: Boolean, isSyncDisabled: Boolean) = launch {
        binding.certificateText.isEnabled = isEditable
    }

    override fun setEmptyCertificate(isEmpty: Boolean) = launch {
        if (isEmpty) binding.certificateText.text = ""
    }

    override fun setCertificateText(text: String) = launch { binding.certificateText.text = text }

    override fun setValidBefore(validBefore: Long?) = launch {
        // validBefore holds seconds and is multiplied by 1000 for Date. For example, 86400 becomes
        // 86,400,000 ms. Null, zero or negative values leave the date text as it was.
        if (validBefore != null && validBefore > 0) {
            binding.dateText.text = getString(R.string.biometric_key_valid_before,
                DateFormat.getDateInstance().format(Date(validBefore * 1000)))
        }
    }

    override fun setCertificateInvalid(isInvalid: Boolean) = launch {
        binding.certificateText.error = if (isInvalid) getString(R.string.biometric_key_certificate_invalid) else null
    }

    override fun showErrorDialog() = launch { showDialog(getString(R.string.biometric_key_error)) }

    /**
     * The loading and done states only enable or disable the save and delete buttons.
     */
    override fun hideLoader() = launch { setButtons(true) }

    override fun showProgress() = launch { setButtons(false) }

    override fun setDoneState() = launch { setButtons(true) }

    override fun setCancelState() = launch { setButtons(true) }

    override fun showPublicKeyDialog(label: String, publicKey: String) = launch { showDialog(publicKey) }

    override fun showFingerprintDialog(label: String, publicKey: String) = launch { showDialog(publicKey) }

    override fun showHint() = Unit

    override fun dismissDialog() = launch {
        dialog?.dismiss()
        dialog = null
    }

    override fun setSshKeyVisible(isVisible: Boolean) = launch { binding.publicKeyText.isVisible = isVisible }

    override fun displayLoadError() = launch { showDialog(getString(R.string.biometric_key_load_error)) }

    override fun setSyncDisabled(isSyncDisabled: Boolean) = Unit

    /**
     * Goes back through the presenter, which decides which confirmation to show.
     */
    override fun showQuestionDialog() = launch { presenter.showConfirm() }

    override fun setLoading(isLoading: Boolean) = launch { setButtons(!isLoading) }

    override fun showRemoveConfirm() = launch {
        // Confirming removal hands the work to the presenter's updateKey. The view closes only
        // when the presenter later calls showEmptyState or notifyKeyUpdated.
        showDialog(getString(R.string.biometric_key_remove_confirm)) { presenter.updateKey() }
    }

    override fun showResetConfirm() = launch {
        showDialog(getString(R.string.biometric_key_reset_confirm)) { presenter.resetCertificate() }
    }

    private fun setButtons(isEnabled: Boolean) {
        binding.toolbarLayout.actionButton.isEnabled = isEnabled
        binding.deleteButton.isEnabled = isEnabled
    }
}
