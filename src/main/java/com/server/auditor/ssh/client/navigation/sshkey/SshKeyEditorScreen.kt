/*
 * Shows and edits one SSH key (title, passphrase, private key, public key, certificate, attached
 * hosts and vault) as a Moxy MVP view. Taps, typing and screen results are forwarded to
 * EditSshKeyPresenter, which decides what to do and calls back into the override methods to change
 * the UI. Almost every callback wraps its work in launchInViewScope, so binding is read only
 * there, inside the view's lifetime. Results from the paste screens and the host selector arrive
 * through the back stack entry's SavedStateHandle; results from the key chooser, the file picker
 * and the vault flow arrive through ActivityResultLaunchers. The screen ends by setting a result
 * on the host activity and finishing it.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.sshkey.SshKeyEditorView
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.keymanager.CertificatePasteScreen
import com.server.auditor.ssh.client.keymanager.SshKeyChooserActivity
import com.server.auditor.ssh.client.keymanager.SshPrivateKeyPasteScreen
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
import com.server.auditor.ssh.client.presenters.sshkey.EditSshKeyPresenter
import com.server.auditor.ssh.client.widget.EditorVaultSelectorDialog
import com.server.auditor.ssh.client.widget.VaultSelectionListener
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import app.dialogs.DialogBuilder
import app.selection.HostGroupSelection
import app.db.lastconnection.VaultEntity
import app.lannovio.ErrorDialogBuilder
import app.quaviria.CheckedChangeListener
import hostitems.HostSelectListener
import app.ui.keys.ActionsFragment
import keyactions.HostGroupAdapter
import app.ui.keys.IdentityOptionsFragment
import keyboard.hideKeyboard
import keytypes.KeyType
import app.navigation.ListScreenCallbacks
import app.navigation.ResponsiveGridController
import app.navigation.VoidCompletionListener
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.SshKeyEditorArgs
import uicoroutines.launchInFragmentScope
import uicoroutines.launchInViewScope
import app.databinding.SshKeyEditorBinding
import app.hostmenu.SnackbarHelper
import viewutils.cornerRadius
import viewutils.ripple

/**
 * One object plays several roles: the presenter's view contract, the host adapter's select
 * listener, the callbacks of the vault selector widget and its dialog, list-screen callbacks, and
 * a completion listener whose onDone closes the screen.
 */
class SshKeyEditorScreen : MvpAppCompatFragment(),
    SshKeyEditorView, HostSelectListener,
    VaultSelectorView.Callbacks, VaultSelectionListener,
    ListScreenCallbacks, VoidCompletionListener {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no views while it
     * has none.
     */
    private var viewBinding: SshKeyEditorBinding? = null
    /**
     * Throws IllegalStateException when read before onCreateView or after onDestroyView, so
     * callers must run while the view exists.
     */
    internal val binding: SshKeyEditorBinding
        get() = viewBinding ?: throw IllegalStateException()
    /**
     * Registered in onCreate and shared by openKeyChooser and openCertificateChooser; both results
     * go to handleImportResult.
     */
    private var keyChooserLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Starts the file picker used to save the public key; a chosen Uri is passed to the presenter
     * in handleChooseFileForSaveResult.
     */
    internal var chooseFileForSaveLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Held so that dismissVaultSelector, closeVaultSelectorDialog and hideVaultSelectorDialog can
     * reach the dialog; each call uses ?. and does nothing while it is null.
     */
    internal var editorVaultSelectorDialog: EditorVaultSelectorDialog? = null

    private val navArgs by navArgs<SshKeyEditorArgs>()

    /**
     * Built lazily by Moxy from the navigation arguments and from extras on the host activity's
     * intent, so requireActivity must already work when the presenter is first read.
     */
    internal val presenter by moxyPresenter {
        val editedSshKeyData = navArgs.sshKeyData
        val isFromKeyPicker = isFromKeyPicker()
        // Null when the activity intent lacks the extra (see currentEncryptedWith).
        val sshKeyId = currentEncryptedWith()
        val key = navArgs.funnelId
        EditSshKeyPresenter(editedSshKeyData, isFromKeyPicker, sshKeyId, key)
    }

    /**
     * Starts with an empty list; setAttachedContainers fills it later. Tapping the adapter's vault
     * entry reports to the presenter.
     */
    private val adapter = HostGroupAdapter(ArrayList(), this) {
        presenter.onVaultSelectionClicked()
    }

    /**
     * Registered as a field so it exists before the fragment is created; startTalmeLioSetup
     * launches it and the result code goes to the presenter.
     */
    private val vaultFlowLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleTalmeLioFlowResult(result)
    }

    /**
     * Both launchers are registered here, before the fragment starts, as registerForActivityResult
     * requires; registering them later, from a click, would throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keyChooserLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ::handleImportResult
        )
        chooseFileForSaveLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ::handleChooseFileForSaveResult
        )
    }

    /**
     * Inflated without attaching to container; the fragment manager adds the returned root itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = SshKeyEditorBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Dropping the binding after super lets later callbacks fail fast through binding instead of
     * touching stale views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    /**
     * Called from initViews. With no current back stack entry it returns and no host result is
     * ever observed.
     */
    private fun observeHostSelectorResult() {
        val navBackStackEntry = findNavController().currentBackStackEntry ?: return
        val stateHandle = navBackStackEntry.savedStateHandle
        // The host selector writes the chosen host id under this key in this entry's state.
        stateHandle.getLiveData<Long>("SSH_KEY_HOST_SELECTOR_SCREEN_RESULT_HOST_ID").observe(
            viewLifecycleOwner
        ) { result ->
            presenter.onHostSelected(result)
            // The key is removed after delivery, so a LiveData that is observed again (for example
            // by a recreated view) does not hand the same host to the presenter twice.
            stateHandle.remove<Long>("SSH_KEY_HOST_SELECTOR_SCREEN_RESULT_HOST_ID")
        }
    }

    /**
     * Watches two keys: one carries the pasted certificate, the other only signals that the paste
     * screen was closed; its value is never read.
     */
    private fun observeCertificatePasteResult() {
        val navBackStackEntry = findNavController().currentBackStackEntry ?: return
        val stateHandle = navBackStackEntry.savedStateHandle
        stateHandle.getLiveData<CertificatePasteScreen.PasteCertificateResultData>(
            "CERTIFICATE_PASTE_SCREEN_RESULT_KEY"
        ).observe(viewLifecycleOwner) { result ->
            presenter.onCertificatePasted(result)
            // Cleared so the result is handled only once, as for the host selector.
            stateHandle.remove<CertificatePasteScreen.PasteCertificateResultData>(
                "CERTIFICATE_PASTE_SCREEN_RESULT_KEY"
            )
        }
        // Typed as Any because only the arrival of a value matters.
        stateHandle.getLiveData<Any>("CERTIFICATE_PASTE_SCREEN_RESULT_CANCEL")
            .observe(viewLifecycleOwner) {
                presenter.onCertificateScreenCancelled()
                stateHandle.remove<Any>("CERTIFICATE_PASTE_SCREEN_RESULT_CANCEL")
            }
    }

    /**
     * Same two-key pattern as observeCertificatePasteResult, for a pasted private key.
     */
    private fun observePrivateKeyPasteResult() {
        val navBackStackEntry = findNavController().currentBackStackEntry ?: return
        val stateHandle = navBackStackEntry.savedStateHandle
        stateHandle.getLiveData<SshPrivateKeyPasteScreen.PastePrivateKeyResultData>(
            "SSH_PRIVATE_KEY_PASTE_SCREEN_RESULT_KEY"
        ).observe(viewLifecycleOwner) { result ->
            presenter.onPrivateKeyPasted(result)
            // Removing the key prevents the pasted key from reaching the presenter a second time.
            stateHandle.remove<SshPrivateKeyPasteScreen.PastePrivateKeyResultData>(
                "SSH_PRIVATE_KEY_PASTE_SCREEN_RESULT_KEY"
            )
        }
        stateHandle.getLiveData<Any>("SSH_PRIVATE_KEY_PASTE_SCREEN_RESULT_CANCEL")
            .observe(viewLifecycleOwner) {
                presenter.onPrivateKeyScreenCancelled()
                stateHandle.remove<Any>("SSH_PRIVATE_KEY_PASTE_SCREEN_RESULT_CANCEL")
            }
    }

    /**
     * Every edit of the title, including text set by setKeyName, is sent to renameKey; a null
     * Editable is sent as an empty string.
     */
    private fun setupTitleTextWatcher() {
        binding.editForTitleOfPublicKey.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                presenter.renameKey(s?.toString() ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * The options button on the read-only passphrase row opens a menu through the presenter (see
     * showPassphraseMenu).
     */
    private fun setupPassphraseReadonlyOptions() {
        with(binding) {
            passphraseReadonlyOptions.ripple()
            passphraseReadonlyOptions.setOnClickListener { presenter.onPassphraseOptionsClicked() }
        }
    }

    /**
     * With privateExists false the options button is removed and no listener is set, so
     * showPrivateKeyMenu can only be reached when it is true.
     */
    private fun setupPrivateKeyOptions(privateExists: Boolean) {
        with(binding) {
            if (privateExists) {
                privateKeyOptions.ripple()
                privateKeyOptions.setOnClickListener { presenter.onPrivateKeyOptionsClicked() }
            } else {
                this.privateKeyOptions.visibility = View.GONE
            }
        }
    }

    /**
     * A tap on the whole public key card and a tap on its options button go to different presenter
     * methods.
     */
    private fun setupPublicKeyLayout() {
        with(binding) {
            publicKeyLayout.cornerRadius(
                resources.getDimension(
                    R.dimen.materialButtonCornerRadius
                )
            )
            publicKeyLayout.setOnClickListener { presenter.onPublicKeyClicked() }
            publicKeyOptions.ripple()
            publicKeyOptions.setOnClickListener { presenter.onPublicKeyOptionsClicked() }
        }
    }

    /**
     * A read-only title is disabled and given input type 0, which stops text input. Keeping the
     * hint collapsed holds room for the placeholder from setKeyNamePlaceholder.
     */
    private fun setupTitleField(isEditable: Boolean) {
        if (!isEditable) {
            binding.titleInputLayout.isEnabled = false
            binding.editForTitleOfPublicKey.inputType = 0
        }
        binding.titleInputLayout.isExpandedHintEnabled = false
    }

    /**
     * Back, more and save only report to the presenter; the screen changes nothing itself.
     */
    private fun setupActionBar() {
        binding.actionBar.actionBarTitle.text = getString(R.string.edit_key_title)
        binding.actionBar.actionBarBackButton.setOnClickListener { presenter.onBackPressed() }
        // Shown here, but setMoreButtonVisible can hide it again later.
        binding.actionBar.actionBarMoreButton.visibility = View.VISIBLE
        binding.actionBar.actionBarMoreButton.setOnClickListener { presenter.onMoreOptionsClicked() }
        binding.actionBar.actionBarSaveButton.setOnClickListener { presenter.onSaveClicked() }
    }

    /**
     * The click listener is set even when the button is hidden, so it is harmless to show the
     * button again later.
     */
    private fun setupValidateButton(privateKeyEditable: Boolean) {
        if (!privateKeyEditable) {
            binding.validatePassphraseButton.visibility = View.GONE
        }
        // The validate button starts validation through waitForKeyGeneration, the same call that
        // requestKeyValidation makes.
        binding.validatePassphraseButton.setOnClickListener { presenter.waitForKeyGeneration() }
    }

    /**
     * Loaded again on each call; used by the reveal and conceal transitions for key and
     * certificate text.
     */
    private fun typefaceForMono() =
        ResourcesCompat.getFont(requireContext(), R.font.ibm_plex_mono_regular)

    /**
     * Only the result code is passed; any data Intent in the result is dropped.
     */
    private fun handleTalmeLioFlowResult(result: ActivityResult) {
        presenter.onTalmeLioFlowResult(result.resultCode)
    }

    // -1024 marks a missing extra
    private fun currentEncryptedWith(): Long? {
        // A stored value equal to the marker also becomes null; any other value, such as 7, is
        // returned as is.
        val key =
            requireActivity().intent.getLongExtra("current_encrypted_with", -1024L)
        return if (key == -1024L) null else key
    }

    /**
     * False when the activity was started without the extra.
     */
    private fun isFromKeyPicker(): Boolean {
        return requireActivity().intent.getBooleanExtra(
            "is_from_key_picker",
            false
        )
    }

    /**
     * Any non-OK result, or an OK result without a data Uri, is ignored and the presenter hears
     * nothing.
     */
    private fun handleChooseFileForSaveResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.data?.let { presenter.onPublicKeyFileChosen(it) }
        }
    }

    /**
     * Reads the EditKeyData returned by SshKeyChooserActivity under "sshKeyData" and hands it to
     * the presenter.
     */
    private fun handleImportResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // From API 33 (Tiramisu) the class-typed getParcelableExtra is used; older releases
            // only have the untyped form.
            val data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.data?.getParcelableExtra("sshKeyData", EditKeyData::class.java)
            } else {
                result.data?.getParcelableExtra<EditKeyData>("sshKeyData")
            }
            // A missing or unreadable extra yields null and is ignored.
            data?.let {
                presenter.setEditKeyData(it)
            }
        }
    }

    /**
     * The same flag goes to the presenter on each click and decides whether the upgrade icon
     * shows: true shows it, false hides it.
     */
    private fun setupCertificateButton(certificateApplied: Boolean) {
        binding.addCertificateButton.setOnClickListener { presenter.onCertificateButtonClicked(certificateApplied) }
        binding.addCertificateUpgradeIcon.visibility = if (certificateApplied) View.VISIBLE else View.GONE
        binding.addCertificateButton.cornerRadius(resources.getDimension(R.dimen.materialButtonCornerRadius))
    }

    private fun setupCertificateOptions() {
        binding.certificateOptions.ripple()
        binding.certificateOptions.setOnClickListener { presenter.onCertificateMenuClicked() }
    }

    /**
     * Gives the passphrase field its own accessibility behaviour through
     * KeyEditorAccessibilityDelegate.
     */
    private fun setupPassphraseAccessibility() {
        binding.editForPassphrase.accessibilityDelegate = KeyEditorAccessibilityDelegate()
    }

    /**
     * A read-only passphrase is disabled with input type 0, but the watcher and focus listener are
     * still attached.
     */
    private fun setupPassphraseField(isEditable: Boolean) {
        if (!isEditable) {
            binding.editForPassphrase.isEnabled = false
            binding.editForPassphrase.inputType = 0
        }
        binding.editForPassphrase.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every change goes to the presenter as it is typed.
                presenter.onPassphraseChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // The passphrase is readable while the field has focus and masked again as soon as focus
        // leaves it.
        binding.editForPassphrase.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.editForPassphrase.transformationMethod = null
            } else {
                binding.editForPassphrase.transformationMethod = PasswordTransformationMethod()
            }
        }
    }

    private fun setupExportPublicKeyButton() {
        binding.exportPublicKeyButton.setOnClickListener { presenter.onPublicKeyExportClicked() }
    }

    /**
     * A null key is shared as an empty string.
     */
    override fun showShareKeySheet(key: String?) {
        launchInViewScope(this) { showShareKeySheetCoroutine(false, key.orEmpty(), null) }
    }

    override fun updateKeyIcon(sshKeyType: KeyType) {
        launchInViewScope(this) { updateKeyIconCoroutine(sshKeyType) }
    }

    override fun setInitialVault(vaultId: Long?) {
        launchInViewScope(this) {
            binding.vaultSelector.setInitialVault(vaultId)
        }
    }

    /**
     * The title update runs in an UpdateEditorTitle object built with this fragment, invoked
     * inside the view scope.
     */
    override fun updateEditorTitle(sshKeyType: KeyType) {
        launchInViewScope(this) { UpdateEditorTitle(sshKeyType, this@SshKeyEditorScreen).invoke(this) }
    }

    override fun showKeySelectionDialog(
        privateKey: String,
        needEnterPassphrase: Boolean
    ) {
        launchInViewScope(this) { showKeySelectionDialogCoroutine(needEnterPassphrase, privateKey) }
    }

    override fun navigateToPrivateKeyDialog(key: String) {
        launchInViewScope(this) { navigateToPrivateKeyDialogCoroutine(key) }
    }

    override fun setKeyType(type: String) {
        launchInViewScope(this) {
            binding.keyType.text = type
        }
    }

    /**
     * Only title is used; the presenter's isEditable and keyId do not change what this shows.
     */
    override fun showKeyDetails(isEditable: Boolean, title: String, keyId: Long?) {
        launchInViewScope(this) { exportPublicKeyCoroutine(title) }
    }

    override fun setMoreButtonVisible(hasDelete: Boolean) {
        launchInViewScope(this) {
            binding.actionBar.actionBarMoreButton.visibility = if (hasDelete) View.VISIBLE else View.GONE
        }
    }

    /**
     * The parameter decides the save button's visibility directly: true shows it, false hides it.
     */
    override fun setSaveButtonVisible(shouldShowKeyChooser: Boolean) {
        launchInViewScope(this) {
            binding.actionBar.actionBarSaveButton.visibility = if (shouldShowKeyChooser) View.VISIBLE else View.GONE
        }
    }

    /**
     * Built anew on each call, so the items always match the state at that moment.
     */
    override fun showMoreActionsMenu(hasDelete: Boolean) {
        launchInViewScope(this) {
            val popup =
                PopupMenu(requireContext(), binding.actionBar.actionBarMoreButton, Gravity.END or Gravity.BOTTOM or Gravity.END)
            popup.menuInflater.inflate(R.menu.ssh_key_edit_more_actions, popup.menu)
            // Delete stays in the menu only when hasDelete is true.
            if (!hasDelete) {
                popup.menu.apply {
                    findItem(R.id.delete).isVisible = false
                }
            }
            // Send is offered only while the export button is visible, which setPublicKey and
            // setPublicKeyVisible control, so an empty public key hides both.
            popup.menu.apply {
                findItem(R.id.send_public_key).isVisible =
                    binding.exportPublicKeyButton.visibility == View.VISIBLE
            }
            // Returns true for every item, so the popup treats each click as handled, even one
            // with no branch.
            popup.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.delete -> presenter.onDeleteClicked()
                    R.id.send_public_key -> presenter.onSharePublicKeyClicked()
                }
                true
            }
            popup.show()
        }
    }

    /**
     * Ignored once the fragment is detached, since finishCancelled needs the activity.
     */
    override fun onDone() {
        if (!isAdded) return
        finishCancelled()
    }

    /**
     * Does nothing when no view in the activity has focus.
     */
    override fun clearFocusAndHideKeyboard() {
        launchInViewScope(this) {
            val currentFocus = requireActivity().currentFocus
            currentFocus?.let {
                activity.hideKeyboard(currentFocus)
                it.clearFocus()
            }
        }
    }

    /**
     * Uses activity?., so a detached fragment skips both steps rather than throwing.
     */
    private fun finishCancelled() {
        launchInViewScope(this) {
            activity?.setResult(Activity.RESULT_CANCELED)
            activity?.finish()
        }
    }

    /**
     * The caller of the host activity gets RESULT_OK with the key id under "new_ssh_key_id".
     */
    override fun finishWithKey(keyId: Long) {
        launchInViewScope(this) {
            val intent = Intent()
            intent.putExtra("new_ssh_key_id", keyId)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    override fun setPublicKeyVisible(visible: Boolean) {
        launchInViewScope(this) {
            binding.exportPublicKeyButton.visibility = if (visible) View.VISIBLE else View.GONE
            binding.publicKeyLayout.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Differs from showConfirmation only in that the error dialog comes from buildCancelable
     * rather than build. In both, OK dismisses then confirms, and cancel only dismisses.
     */
    override fun showCancelableConfirmation() {
        launchInViewScope(this) {
            val dialogBuilder = DialogBuilder(requireActivity())
            val dialog = ErrorDialogBuilder(dialogBuilder).buildCancelable()
            dialog.setPositiveButton(R.string.ok) { d: DialogInterface, which: Int ->
                d.dismiss()
                presenter.onDialogConfirmed()
            }.setNegativeButton(R.string.cancel) { d: DialogInterface, which: Int -> d.dismiss() }
                .show()
        }
    }

    override fun showConfirmation() {
        launchInViewScope(this) {
            val dialogBuilder = DialogBuilder(requireActivity())
            val dialog = ErrorDialogBuilder(dialogBuilder).build()
            dialog.setPositiveButton(R.string.ok) { d: DialogInterface, which: Int ->
                d.dismiss()
                presenter.onDialogConfirmed()
            }.setNegativeButton(R.string.cancel) { d: DialogInterface, which: Int -> d.dismiss() }
                .show()
        }
    }

    /**
     * A simple notice with one OK button and no callback; the presenter is not told when it
     * closes.
     */
    override fun showPrivateKeyNotAttachedError() {
        launchInViewScope(this) {
            DialogBuilder(requireContext())
                .setTitle(R.string.private_key_is_not_attached_error_dialog_title)
                .setMessage(R.string.private_key_is_not_attached_error_dialog_message)
                .setPositiveButton(R.string.ok, null)
                .show()
        }
    }

    /**
     * Replace needs delete allowed and the replace flag off: (true, false) shows delete and
     * replace, (true, true) shows delete only, and (false, any) shows neither.
     */
    override fun showCertificateMenu(
        shouldShowDeleteCertificate: Boolean,
        shouldShowReplaceCertificate: Boolean
    ) {
        launchInViewScope(this) {
            val popup =
                PopupMenu(requireContext(), binding.certificateOptions, Gravity.TOP or Gravity.END)
            popup.menuInflater.inflate(R.menu.keychain_private_key_context_menu, popup.menu)

            // Reveal or conceal is chosen from whether the certificate text is visible now, so the
            // menu offers the opposite of the current state.
            val isCertificateShown = binding.certificateMaterial.visibility == View.VISIBLE
            popup.menu.apply {
                findItem(R.id.reveal).isVisible = !isCertificateShown
                findItem(R.id.conceal).isVisible = isCertificateShown
                findItem(R.id.delete).isVisible = shouldShowDeleteCertificate
                findItem(R.id.replace).isVisible =
                    shouldShowDeleteCertificate && !shouldShowReplaceCertificate
            }

            popup.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.reveal -> presenter.onRevealCertificateClicked()
                    R.id.conceal -> presenter.onConcealCertificateClicked()
                    R.id.copy -> presenter.onCopyCertificateClicked()
                    R.id.replace -> presenter.onReplaceCertificateClicked()
                    R.id.delete -> presenter.onRemoveCertificateClicked()
                }
                true
            }
            popup.show()
        }
    }

    /**
     * Uses the same menu resource as the certificate menu but hides replace and delete, leaving
     * reveal or conceal plus copy.
     */
    override fun showPrivateKeyMenu() {
        launchInViewScope(this) {
            val popup = PopupMenu(
                requireContext(),
                binding.privateKeyOptions,
                Gravity.TOP or Gravity.END
            )
            popup.menuInflater.inflate(R.menu.keychain_private_key_context_menu, popup.menu)

            val isPrivateKeyShown = binding.privateKeyMaterial.visibility == View.VISIBLE
            popup.menu.apply {
                findItem(R.id.reveal).isVisible = !isPrivateKeyShown
                findItem(R.id.conceal).isVisible = isPrivateKeyShown
                findItem(R.id.replace).isVisible = false
                findItem(R.id.delete).isVisible = false
            }

            popup.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.reveal -> presenter.onRevealPrivateKeyClicked()
                    R.id.conceal -> presenter.onConcealPrivateKeyClicked()
                    R.id.copy -> presenter.onCopyPrivateKeyClicked()
                }
                true
            }
            popup.show()
        }
    }

    override fun showPublicKeyMenu() {
        launchInViewScope(this) {
            val popup = PopupMenu(
                requireContext(),
                binding.publicKeyOptions,
                Gravity.TOP or Gravity.END
            )
            popup.menuInflater.inflate(R.menu.keychain_public_key_context_menu, popup.menu)

            // sshPublicKeyValue is the short, ellipsized line that concealPublicKey shows, so
            // while it is visible the key is concealed and reveal is offered.
            val isPublicKeyShown = binding.sshPublicKeyValue.visibility == View.VISIBLE
            popup.menu.apply {
                findItem(R.id.reveal).isVisible = isPublicKeyShown
                findItem(R.id.conceal).isVisible = !isPublicKeyShown
            }

            popup.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.reveal -> presenter.onRevealPublicKeyClicked()
                    R.id.conceal -> presenter.onConcealPublicKeyClicked()
                }
                true
            }
            popup.show()
        }
    }

    override fun showPassphraseMenu(hasDelete: Boolean) {
        launchInViewScope(this) {
            val popup = PopupMenu(
                requireContext(),
                binding.passphraseReadonlyOptions,
                Gravity.TOP or Gravity.END
            )
            popup.menuInflater.inflate(R.menu.keychain_passphrase_context_menu, popup.menu)

            // A masked value (PasswordTransformationMethod) means the passphrase is hidden, so
            // reveal is offered; after revealPassphrase the method is null and conceal is offered.
            val isPrivateKeyShown =
                binding.passphraseReadonlyValue.transformationMethod is PasswordTransformationMethod
            popup.menu.apply {
                findItem(R.id.reveal).isVisible = isPrivateKeyShown
                findItem(R.id.conceal).isVisible = !isPrivateKeyShown
                findItem(R.id.delete).isVisible = hasDelete
            }

            popup.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.conceal -> presenter.onConcealPassphraseClicked()
                    R.id.reveal -> presenter.onRevealPassphraseClicked()
                    R.id.delete -> presenter.onDeletePassphraseClicked()
                }
                true
            }
            popup.show()
        }
    }

    override fun setKeyNamePlaceholder(placeholder: String) {
        launchInViewScope(this) {
            binding.titleInputLayout.placeholderText = placeholder
        }
    }

    override fun setPrivateKey(privateKey: String) {
        launchInViewScope(this) {
            binding.privateKeyMaterial.setText(privateKey)
        }
    }

    override fun setKeyName(keyName: String) {
        launchInViewScope(this) {
            binding.editForTitleOfPublicKey.setText(keyName)
        }
    }

    /**
     * Called by the presenter to wire the view. Each call adds more text watchers and LiveData
     * observers, so repeated calls would stack listeners. The observers use viewLifecycleOwner, so
     * this must run after onCreateView.
     */
    override fun initViews(
        changePasswordAndPrivateKeyVisibility: Boolean,
        certificateVisibility: Boolean
    ) {
        launchInViewScope(this) {
            setupActionBar()
            setupPublicKeyLayout()
            // One flag both keeps the private key options and allows editing of the title,
            // passphrase and validate button.
            setupPrivateKeyOptions(changePasswordAndPrivateKeyVisibility)
            setupCertificateOptions()
            setupCertificateButton(certificateVisibility)
            setupPrivateKeyButton()
            setupPassphraseAccessibility()
            setupPassphraseReadonlyOptions()
            setupValidateButton(changePasswordAndPrivateKeyVisibility)
            setupExportPublicKeyButton()
            setupTitleField(changePasswordAndPrivateKeyVisibility)
            setupHostsList()
            setupTitleTextWatcher()
            setupPassphraseField(changePasswordAndPrivateKeyVisibility)
            observePrivateKeyPasteResult()
            observeCertificatePasteResult()
            observeHostSelectorResult()
        }
    }

    /**
     * The parameter directly decides visibility: true shows the add button.
     */
    override fun setAddCertificateButtonVisible(hasCertificate: Boolean) {
        launchInViewScope(this) {
            binding.addCertificateButton.visibility = if (hasCertificate) View.VISIBLE else View.GONE
        }
    }

    override fun setAddPrivateKeyButtonVisible(hasPrivateKey: Boolean) {
        launchInViewScope(this) {
            binding.addPrivateKeyButton.visibility = if (hasPrivateKey) View.VISIBLE else View.GONE
        }
    }

    private fun setupPrivateKeyButton() {
        binding.addPrivateKeyButton.setOnClickListener { presenter.onAddPrivateKeyClicked() }
    }

    /**
     * Navigation to the host selector runs in ShowHostSelectorAction; the chosen id returns
     * through observeHostSelectorResult.
     */
    override fun showHostSelector(hostId: Long?) {
        launchInViewScope(this) { ShowHostSelectorAction(hostId, this@SshKeyEditorScreen).invoke(this) }
    }

    /**
     * Both snackbars use the fragment's root as anchor and are shown at once.
     */
    override fun showSaveToFileFailed() {
        launchInViewScope(this) {
            SnackbarHelper.showErrorSnackbar(
                requireContext(),
                binding.root,
                R.string.public_key_save_to_file_failed,
                -1
            ).show()
        }
    }

    override fun showSavedToFile() {
        launchInViewScope(this) {
            SnackbarHelper.showInfoSnackbar(
                requireContext(),
                binding.root,
                R.string.public_key_saved_to_file_successfully,
                -1
            ).show()
        }
    }

    /**
     * Returns the passphrase section to its editable state: read-only row hidden, input shown,
     * both texts emptied, and the validate button reset and clickable again.
     */
    override fun resetPassphrase() {
        launchInViewScope(this) {
            binding.passphraseReadonlyLayout.visibility = View.GONE
            binding.passphraseLayout.visibility = View.VISIBLE
            binding.passphraseReadonlyValue.setText("")
            binding.editForPassphrase.setText("")
            binding.validatePassphraseButton.setDefaultButtonState()
            binding.validatePassphraseButton.isClickable = true
        }
    }

    /**
     * The opposite of resetPassphrase: the button shows completion, and the value moves from the
     * input to the read-only row.
     */
    override fun showValidatedPassphrase(passphrase: String) {
        launchInViewScope(this) {
            binding.validatePassphraseButton.setCompleteButtonState()
            binding.passphraseLayout.visibility = View.GONE
            binding.passphraseReadonlyValue.setText(passphrase)
            binding.passphraseReadonlyLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Both views get the same text; the watcher on the input also reports it to the presenter.
     */
    override fun setPassphrase(passphrase: String) {
        launchInViewScope(this) {
            binding.passphraseReadonlyValue.setText(passphrase)
            binding.editForPassphrase.setText(passphrase)
        }
    }

    /**
     * Same chooser as openKeyChooser, with only the certificate flag set to true; the result comes
     * back through handleImportResult.
     */
    override fun openCertificateChooser() {
        launchInViewScope(this) {
            val intent = Intent(requireContext(), SshKeyChooserActivity::class.java)
            intent.action = Intent.ACTION_MAIN
            intent.putExtra("is_only_certificate", true)
            keyChooserLauncher?.launch(intent)
        }
    }

    override fun updateCertificateTime(sshKeyId: Long?) {
        launchInViewScope(this) { updateCertificateTimeCoroutine(sshKeyId) }
    }

    /**
     * Lets the presenter request a save through the view, taking the same path as the save button.
     */
    override fun requestKeySave() {
        launchInViewScope(this) {
            presenter.onSaveClicked()
        }
    }

    override fun requestKeyValidation() {
        launchInViewScope(this) {
            presenter.waitForKeyGeneration()
        }
    }

    override fun dismissVaultSelector() {
        launchInViewScope(this) {
            editorVaultSelectorDialog?.dismiss()
        }
    }

    override fun showVaultSelectorSheet(vaultId: Long?, isEnforced: Boolean) {
        launchInViewScope(this) { ShowVaultSelectorSheet(vaultId, isEnforced, this@SshKeyEditorScreen).invoke(this) }
    }

    /**
     * Unlike dismissVaultSelector, this dismisses directly, without launchInViewScope.
     */
    override fun closeVaultSelectorDialog() {
        editorVaultSelectorDialog?.dismiss()
    }

    /**
     * Runs in the fragment scope instead of the view scope and passes the selection straight back
     * to the presenter.
     */
    override fun startVaultFlow(vaultFlowData: HostGroupSelection) {
        launchInFragmentScope(this) {
            presenter.onVaultFlowResult(vaultFlowData)
        }
    }

    override fun selectVault(sshKeyId: Long?) {
        launchInViewScope(this) {
            binding.vaultSelector.selectVault(sshKeyId)
        }
    }

    override fun onVaultSelectorClicked() = presenter.onVaultClicked()

    /** The vault sheet's team vault set-up moves this key into a team vault (startTalmeLioSetup). */
    override fun onSetupTalmeLioClick() = presenter.moveKeyToVault()

    override fun cancelAndClose() = finishCancelled()

    /**
     * Replaces the adapter's whole list rather than merging; an empty model clears it.
     */
    override fun setAttachedContainers(model: List<DisplayModel>) {
        launchInViewScope(this) {
            adapter.items.clear()
            adapter.items.addAll(model)
            adapter.refreshItems()
        }
    }

    /**
     * Hides or shows the panel only; whether the list inside is open is set by
     * setAttachedListExpanded.
     */
    override fun setAttachedToPanelVisible(visible: Boolean) {
        launchInViewScope(this) {
            binding.attachedToPanel.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun showOnboarding() {
        launchInViewScope(this) {
            OnboardingActivity.start(requireActivity(), 124)
        }
    }

    override fun setPassphraseLayoutVisible(visible: Boolean) {
        launchInViewScope(this) {
            binding.passphraseLayout.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun navigateToHostSelector(sshKeyDBModel: SshKeyDBModel) {
        launchInViewScope(this) { navigateToHostSelectorCoroutine(sshKeyDBModel) }
    }

    /**
     * Opens the set-up flow through vaultFlowLauncher, so its result ends in
     * handleTalmeLioFlowResult.
     */
    override fun startTalmeLioSetup(
        typedEntityToShareIdentifiers: List<TypedEntityToShareIdentifier>,
        analyticsFunnelId: String
    ) {
        launchInViewScope(this) {
            NavigationPopUpWhenLargeActivity.open(
                vaultFlowLauncher,
                requireActivity(),
                NavigationPopUpWhenLargeActivity.NavigationDestination.SetupTalmeLioFlow(
                    NavigationPopUpWhenLargeActivity.SetupTalmeLioFlowStartDestination.Onboarding(
                        typedEntityToShareIdentifiers, analyticsFunnelId
                    )
                )
            )
        }
    }

    /**
     * Tapping the panel asks the presenter to collapse when the list is visible and to expand when
     * it is not; the presenter then calls setAttachedListExpanded.
     */
    private fun setupHostsList() {
        binding.attachedList.adapter = adapter
        binding.attachedList.layoutManager = LinearLayoutManager(requireContext())
        // ResponsiveGridController is attached to the list together with the host activity.
        ResponsiveGridController().attach(
            requireActivity(),
            binding.attachedList
        )
        binding.attachedToPanel.setOnClickListener {
            if (binding.attachedList.isVisible) {
                presenter.onVaultSelectionCollapsed()
            } else {
                presenter.onVaultSelectionExpanded()
            }
        }
    }

    /**
     * Swaps the full value for the short one inside one animated transition and makes the short
     * line an ellipsized, non-selectable single view.
     */
    override fun concealPublicKey() {
        launchInViewScope(this) {
            val transition = AutoTransition()
            transition.ordering = TransitionSet.ORDERING_TOGETHER

            // Must be called before the ConstraintSet is applied so the layout change is animated.
            TransitionManager.beginDelayedTransition(binding.contentLayout, transition)

            val constraintSet = ConstraintSet()
            // Cloning copies the current constraints, so only the two visibilities below change.
            constraintSet.clone(binding.publicKeyLayout)

            constraintSet.setVisibility(binding.sshPublicKeyFullValue.id, View.GONE)
            constraintSet.setVisibility(binding.sshPublicKeyValue.id, View.VISIBLE)
            constraintSet.applyTo(binding.publicKeyLayout)

            binding.sshPublicKeyValue.setTextIsSelectable(false)
            binding.sshPublicKeyValue.ellipsize = TextUtils.TruncateAt.END
            binding.sshPublicKeyValue.typeface = typefaceForMono()
        }
    }

    /**
     * The reverse of concealPublicKey: the full value is shown and both text views become
     * selectable.
     */
    override fun revealPublicKey() {
        launchInViewScope(this) {
            val transition = AutoTransition()
            transition.ordering = TransitionSet.ORDERING_TOGETHER

            TransitionManager.beginDelayedTransition(binding.contentLayout, transition)

            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.publicKeyLayout)

            constraintSet.setVisibility(binding.sshPublicKeyFullValue.id, View.VISIBLE)
            constraintSet.setVisibility(binding.sshPublicKeyValue.id, View.GONE)
            constraintSet.applyTo(binding.publicKeyLayout)

            binding.sshPublicKeyFullValue.setTextIsSelectable(true)
            binding.sshPublicKeyFullValue.typeface = typefaceForMono()

            binding.sshPublicKeyValue.setTextIsSelectable(true)
            binding.sshPublicKeyValue.typeface = typefaceForMono()

        }
    }

    /**
     * Both text views hold the same key so reveal and conceal only swap visibility. An empty key
     * hides the card and the export button; any other key shows them.
     */
    override fun setPublicKey(publicKey: String) {
        launchInViewScope(this) {
            binding.sshPublicKeyFullValue.text = publicKey
            binding.sshPublicKeyValue.text = publicKey
            binding.publicKeyLayout.visibility =
                if (publicKey.isNotEmpty()) View.VISIBLE else View.GONE
            binding.exportPublicKeyButton.visibility =
                if (publicKey.isNotEmpty()) View.VISIBLE else View.GONE
        }

    }

    override fun setCertificate(certificate: String) {
        launchInViewScope(this) {
            binding.certificateMaterial.text = certificate
        }
    }

    /**
     * Shows the certificate text and its details in one animated change; concealCertificate hides
     * the same two views.
     */
    override fun revealCertificate() {
        launchInViewScope(this) {
            val transition = AutoTransition()
            transition.ordering = TransitionSet.ORDERING_TOGETHER

            TransitionManager.beginDelayedTransition(binding.contentLayout, transition)

            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.sshCertificatePanel)

            constraintSet.setVisibility(binding.certificateMaterial.id, View.VISIBLE)
            constraintSet.setVisibility(binding.certificateDetails.id, View.VISIBLE)
            constraintSet.applyTo(binding.sshCertificatePanel)
            binding.certificateMaterial.setTextIsSelectable(true)
            binding.certificateMaterial.typeface = typefaceForMono()
        }
    }

    /**
     * The parameter directly decides visibility: true shows the private key row.
     */
    override fun setPrivateKeyItemVisible(hasCertificate: Boolean) {
        launchInViewScope(this) {
            binding.privateKeyItemLayout.visibility = if (hasCertificate) View.VISIBLE else View.GONE
        }
    }

    /**
     * Changes the visibility of the private key text and details only; the text itself comes from
     * setPrivateKey.
     */
    override fun revealPrivateKey() {
        launchInViewScope(this) {
            val transition = AutoTransition()
            transition.ordering = TransitionSet.ORDERING_TOGETHER

            TransitionManager.beginDelayedTransition(binding.contentLayout, transition)

            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.privateKeyItemLayout)
            constraintSet.setVisibility(binding.privateKeyMaterial.id, View.VISIBLE)
            constraintSet.setVisibility(binding.privateKeyDetails.id, View.VISIBLE)
            constraintSet.applyTo(binding.privateKeyItemLayout)
        }
    }

    override fun concealPrivateKey() {
        launchInViewScope(this) {
            val transition = AutoTransition()
            transition.ordering = TransitionSet.ORDERING_TOGETHER

            TransitionManager.beginDelayedTransition(binding.contentLayout, transition)

            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.privateKeyItemLayout)
            constraintSet.setVisibility(binding.privateKeyMaterial.id, View.GONE)
            constraintSet.setVisibility(binding.privateKeyDetails.id, View.GONE)
            constraintSet.applyTo(binding.privateKeyItemLayout)
        }
    }

    override fun setSshKeyPanelVisible(hasPrivateKey: Boolean) {
        launchInViewScope(this) {
            binding.sshKeyPanel.visibility = if (hasPrivateKey) View.VISIBLE else View.GONE
        }
    }

    /**
     * Picks one of two background drawables; the tint set by updateCertificatePanel sits on top of
     * whichever is chosen.
     */
    override fun setUnknownKeyIcon(unknownType: Boolean) {
        launchInViewScope(this) {
            binding.keyIcon.background = if (unknownType) {
                ContextCompat.getDrawable(
                    requireContext(), R.drawable.private_key_editor_unknown_icon_background
                )
            } else {
                ContextCompat.getDrawable(
                    requireContext(), R.drawable.private_key_editor_icon_background
                )
            }
        }
    }

    /**
     * The panel and upgrade icon follow the two flags. Only the true branch of isUpgradeRequired
     * changes the help click, tint and text colours, and no branch restores them.
     */
    override fun updateCertificatePanel(isVisible: Boolean, isUpgradeRequired: Boolean) {
        launchInViewScope(this) {
            binding.sshCertificatePanel.visibility = if (isVisible) View.VISIBLE else View.GONE
            binding.certificateUpgradeIcon.visibility = if (isUpgradeRequired) View.VISIBLE else View.GONE
            if (isUpgradeRequired) {
                binding.certificateUpgradeIcon.setOnClickListener { presenter.onHelpClicked() }
                val color = ContextCompat.getColor(
                    requireContext(),
                    R.color.disabled_certificate_item_tint
                )
                val tint = ColorStateList.valueOf(color)
                binding.keyIcon.backgroundTintList = tint
                binding.certificateTitle.setTextColor(color)
                binding.certificateSubtitle.setTextColor(color)
                binding.certificateMaterial.setTextColor(color)
            }
        }
    }

    /**
     * Masking is read back by showPassphraseMenu to decide between reveal and conceal.
     */
    override fun concealPassphrase() {
        launchInViewScope(this) {
            binding.passphraseReadonlyValue.transformationMethod = PasswordTransformationMethod()
        }
    }

    override fun revealPassphrase() {
        launchInViewScope(this) {
            binding.passphraseReadonlyValue.transformationMethod = null
        }
    }

    override fun sendKeyByEmail(publicKey: String) {
        launchInViewScope(this) { sendKeyByEmailCoroutine(publicKey) }
    }

    override fun navigateToCertificateDialog(certificate: String) {
        launchInViewScope(this) { navigateToCertificateDialogCoroutine(certificate) }
    }

    override fun concealCertificate() {
        launchInViewScope(this) {
            val transition = AutoTransition()
            transition.ordering = TransitionSet.ORDERING_TOGETHER

            TransitionManager.beginDelayedTransition(binding.contentLayout, transition)

            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.sshCertificatePanel)
            constraintSet.setVisibility(binding.certificateMaterial.id, View.GONE)
            constraintSet.setVisibility(binding.certificateDetails.id, View.GONE)
            constraintSet.applyTo(binding.sshCertificatePanel)

        }
    }

    /**
     * Shows the error and returns the validate button to its default state;
     * showPassphraseValidationProgress clears the error again.
     */
    override fun showIncorrectPassphraseError() {
        launchInViewScope(this) {
            binding.passphraseInputLayout.error = getString(R.string.ssh_key_incorrect_passphrase_error)
            binding.validatePassphraseButton.setDefaultButtonState()
        }
    }

    /**
     * Only the title reaches the coroutine; publicKey is not used here.
     */
    override fun exportPublicKey(title: String, publicKey: String) {
        launchInViewScope(this) { exportPublicKeyCoroutine(title) }
    }

    /**
     * The callback is set after show, and it wraps the sheet together with this fragment.
     */
    override fun showAddCertificateActions() {
        launchInViewScope(this) {
            val dialog = ActionsFragment()
            dialog.show(parentFragmentManager, "AddSshCertificateModalActionBottomSheet")
            dialog.setCallback(ConfirmDialogListener(dialog, this@SshKeyEditorScreen))
        }
    }

    /**
     * Opens or closes the attached list and turns the arrow 180 degrees when open or back to 0
     * when closed, all in one eased transition.
     */
    override fun setAttachedListExpanded(isOpen: Boolean) {
        launchInViewScope(this) {
            val set = AutoTransition()
            set.ordering = TransitionSet.ORDERING_TOGETHER
            set.interpolator = AccelerateDecelerateInterpolator()
            // ChangeTransform is added so that the rotation animates too, not only the visibility
            // change.
            set.addTransition(androidx.transition.ChangeTransform())
            // Pivots at the arrow's centre make it turn in place; with a width of 24 px the pivot
            // is 12.
            binding.attachedListArrow.pivotX = (binding.attachedListArrow.width / 2).toFloat()
            binding.attachedListArrow.pivotY = (binding.attachedListArrow.height / 2).toFloat()

            TransitionManager.beginDelayedTransition(binding.contentLayout, set)

            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.attachedToPanel)
            constraintSet.setVisibility(binding.attachedList.id, if (!isOpen) View.GONE else View.VISIBLE)
            constraintSet.setRotation(binding.attachedListArrow.id, if (isOpen) 180f else 0f)
            constraintSet.applyTo(binding.attachedToPanel)
        }
    }

    /**
     * Clears any earlier incorrect-passphrase error before the button shows progress.
     */
    override fun showPassphraseValidationProgress() {
        launchInViewScope(this) {
            binding.passphraseInputLayout.error = null
            binding.validatePassphraseButton.setIndeterminateButtonState()
        }
    }

    /**
     * Hides the dialog's window rather than dismissing it; dismissVaultSelector and
     * closeVaultSelectorDialog dismiss it.
     */
    override fun hideVaultSelectorDialog() {
        launchInViewScope(this) {
            editorVaultSelectorDialog?.dialog?.hide()
        }
    }

    /**
     * Opens the full chooser; the certificate flag is false here, unlike openCertificateChooser.
     */
    override fun openKeyChooser() {
        launchInViewScope(this) {
            val intent = Intent(requireContext(), SshKeyChooserActivity::class.java)
            intent.action = Intent.ACTION_MAIN
            intent.putExtra("is_only_certificate", false)
            keyChooserLauncher?.launch(intent)
        }
    }

    /**
     * The bottom sheet is created with true and given a KeyOptionsListener after it is shown.
     */
    override fun showAddSshKeyActions() {
        launchInViewScope(this) {
            val dialog = IdentityOptionsFragment(true)
            dialog.show(parentFragmentManager, "AddSshKeyModalActionBottomSheet")
            dialog.setListener(KeyOptionsListener(dialog, this@SshKeyEditorScreen))
        }
    }

    /**
     * Long clicks return false, so they are never treated as handled.
     */
    override fun onItemLongClickAt(itemId: Int, point: Point, action: CheckedChangeListener): Boolean {
        return false
    }

    override fun onItemLongClick(itemId: Int, action: CheckedChangeListener): Boolean {
        return false
    }

    /**
     * Plain item clicks on the attached list do nothing here.
     */
    override fun onItemClick(itemId: Int, action: CheckedChangeListener) {}

    /**
     * The selector shows only when enforced, but it is set up with the list and this fragment's
     * callbacks either way.
     */
    override fun setupVaultSelector(isEnforced: Boolean, list: List<VaultEntity>) {
        launchInViewScope(this) {
            binding.vaultSelector.visibility = if (isEnforced) View.VISIBLE else View.GONE
            binding.vaultSelector.setup(list, this@SshKeyEditorScreen)
        }
    }

    companion object
}
