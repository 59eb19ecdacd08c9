/*
 * Acts as the passive view of an SSH key generator. It passes user input (key type, key size,
 * passphrase, rounds, title, checkbox toggles, toolbar and back presses) to
 * GenerateSshKeyPresenter and applies the presenter's commands back to the layout. The binding
 * exists only between onCreateView and onDestroyView, and each presenter command runs its UI work
 * through launchInLifecycle. setupViews wires all listeners and hides the rounds and size rows
 * until the presenter calls setRoundsVisible or showKeySizes. The back callback lives from
 * onAttach to onDetach.
 */
package com.server.auditor.ssh.client.keymanager

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.sshkey.GenerateSshKeyView
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import com.server.auditor.ssh.client.presenters.sshkey.GenerateSshKeyPresenter
import keytypes.KeyType
import app.databinding.GenerateSshKeyBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.lifecycle.launch as launchInLifecycle
import app.lannovio.CustomAlertDialogBuilder

/**
 * Holds no generation logic of its own: every control reports to the presenter, and the presenter
 * drives all visible state through the GenerateSshKeyView overrides.
 */
class GenerateSshKeyScreen : MvpAppCompatFragment(), GenerateSshKeyView {

    companion object

    /**
     * The factory reads the hosting activity's intent through requireActivity, so it may only run
     * once the fragment is attached.
     */
    private val presenter by moxyPresenter {
        GenerateSshKeyPresenter(isFromKeyPicker(), getCurrentEncryptedWithId())
    }

    /**
     * Nullable so it can be dropped in onDestroyView; all access goes through requireBinding.
     */
    private var binding: GenerateSshKeyBinding? = null
    private var backPressedCallback: OnBackPressedCallback? = null
    /**
     * Kept so that hideProgress, a repeated showProgress and onDestroyView can dismiss the same
     * dialog.
     */
    private var progressDialog: AlertDialog? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment's lifecycle; while enabled, it sends system back presses to the
        // presenter instead of the default back handling.
        backPressedCallback =
            requireActivity().onBackPressedDispatcher.addCallback(this) {
                presenter.onBackClicked()
            }
        backPressedCallback?.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GenerateSshKeyBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        // Cleared so the fragment does not keep views alive past their destruction; the dialog is
        // dismissed too, so it does not outlive the view.
        binding = null
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroyView()
    }

    override fun onDetach() {
        // Unregisters the callback so back presses stop reaching a presenter whose fragment is
        // detached.
        backPressedCallback?.remove()
        super.onDetach()
    }

    /**
     * Chooses a layout by array length. One element hides the row and sends that size directly.
     * With three elements the spinner lists all three, preselects index 2 and reports later picks.
     * An empty array only hides the row.
     */
    override fun showKeySizes(sizeArray: Array<Int?>) {
        launchInLifecycle {
            when {
                sizeArray.size == 1 -> {
                    requireBinding().sshKeySizeLayout.visibility = View.GONE
                    // Drops a listener from an earlier multi-size call, since that listener
                    // indexes into the old array.
                    requireBinding().keySizeSpinner.onItemSelectedListener = null
                    // With exactly one element, lastIndex is 0.
                    presenter.setKeySize(sizeArray[sizeArray.lastIndex])
                }

                sizeArray.size > 1 -> {
                    val keySizeSpinnerAdapter =
                        ArrayAdapter(requireContext(), R.layout.headerspiner, sizeArray)
                    keySizeSpinnerAdapter.setDropDownViewResource(R.layout.key_type_simple_list_item)
                    requireBinding().keySizeSpinner.adapter = keySizeSpinnerAdapter
                    // The last entry is the default choice.
                    requireBinding().keySizeSpinner.setSelection(sizeArray.lastIndex)
                    requireBinding().keySizeSpinner.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }

                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                // Looks up the array captured by this call, so the position always
                                // matches the entries shown by this adapter.
                                presenter.setKeySize(sizeArray[position])
                            }
                        }
                    requireBinding().sshKeySizeLayout.visibility = View.VISIBLE
                }

                else -> {
                    requireBinding().sshKeySizeLayout.visibility = View.GONE
                }
            }
            // Set in every branch, so tapping anywhere on the row opens the spinner, including
            // when the row is hidden.
            requireBinding().sshKeySizeLayout.setOnClickListener {
                requireBinding().keySizeSpinner.performClick()
            }
        }
    }

    override fun setupViews() {
        launchInLifecycle {
            initToolbar()
            initTextWatchers()
            initKeyTypeSpinner()
            // Both rows start hidden; only setRoundsVisible and showKeySizes reveal them.
            requireBinding().edKeygenRoundsLayout.visibility = View.GONE
            requireBinding().sshKeySizeLayout.visibility = View.GONE
        }
    }

    // -1024 marks a missing extra
    private fun getCurrentEncryptedWithId() =
        requireActivity().intent.getLongExtra(
            "current_encrypted_with",
            -1024L
        ).takeUnless {
            // A stored value equal to the sentinel also yields null, just like an absent extra.
            it == -1024L
        }

    /**
     * An absent extra counts as not coming from the key picker.
     */
    private fun isFromKeyPicker() =
        requireActivity().intent.getBooleanExtra("is_from_key_picker", false)

    override fun navigateToEditKey(
        editKeyData: EditKeyData,
        funnelId: String
    ) {
        launchInLifecycle {
            val directions = GenerateSshKeyScreenDirections.actionToEditSshKeyFragment(
                editKeyData,
                funnelId
            )
            // Sends the generated key data and funnel id on to the edit screen.
            findNavController().navigate(directions)
        }
    }

    override fun finishScreen() {
        launchInLifecycle {
            // Does nothing if the fragment is no longer attached to an activity.
            activity?.finish()
        }
    }

    override fun setActionsEnabled(isEnabled: Boolean) {
        launchInLifecycle {
            // Only the delete-after-generation checkbox and its label are switched; other controls
            // stay enabled.
            requireBinding().deleteAfterGeneration.isEnabled = isEnabled
            requireBinding().deleteAfterGenerationLabel.isEnabled = isEnabled
        }
    }

    override fun setRoundsVisible(isVisible: Boolean) {
        launchInLifecycle {
            requireBinding().edKeygenRoundsLayout.visibility =
                if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun setPassphraseShown(isShown: Boolean) {
        launchInLifecycle {
            // The listener from initPassphraseToggle fires only when this actually changes the
            // checked state.
            requireBinding().showPass.isChecked = isShown
            if (isShown) {
                // A null transformation shows the passphrase as plain text; the password method
                // masks it again.
                requireBinding().generatePassphrase.transformationMethod = null
            } else {
                requireBinding().generatePassphrase.transformationMethod =
                    PasswordTransformationMethod()
            }
        }
    }

    override fun showProgress() {
        launchInLifecycle {
            // A previous dialog still held is dismissed before being replaced.
            progressDialog?.dismiss()
            progressDialog = CustomAlertDialogBuilder(requireContext())
                .setMessage(R.string.generating_continuation_title)
                .show()
        }
    }

    override fun hideProgress() {
        launchInLifecycle {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    /**
     * Throws when called before onCreateView or after onDestroyView.
     */
    private fun requireBinding(): GenerateSshKeyBinding =
        binding ?: throw IllegalStateException()

    private fun initKeyTypeSpinner() {
        val keyTypeSpinnerAdapter = ArrayAdapter(
            requireContext(),
            R.layout.headerspiner,
            resources.getStringArray(R.array.ssh_key_types)
        )
        keyTypeSpinnerAdapter.setDropDownViewResource(R.layout.key_type_simple_list_item)
        requireBinding().keyTypeSpinner.adapter = keyTypeSpinnerAdapter
        // Position 0 makes Ed25519 the default type.
        requireBinding().keyTypeSpinner.setSelection(0)
        requireBinding().keyTypeSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Positions must follow the order of R.array.ssh_key_types; any other position
                    // is ignored and sends nothing.
                    when (position) {
                        0 -> presenter.setKeyType(KeyType.Ed25519KeyType)
                        1 -> presenter.setKeyType(KeyType.EcdsaKeyType)
                        2 -> presenter.setKeyType(KeyType.RsaKeyType)
                        3 -> presenter.setKeyType(KeyType.DsaKeyType)
                    }
                }
            }
        // Lets a tap on the whole row open the dropdown, not only a tap on the spinner itself.
        requireBinding().keySpinnerLayout.setOnClickListener {
            requireBinding().keyTypeSpinner.performClick()
        }
    }

    private fun initTextWatchers() {
        // The generate button is wired here together with the text inputs.
        requireBinding().generate.setOnClickListener { presenter.onGenerateClicked() }
        requireBinding().generatePassphrase.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Each edit sends the whole current text, so the presenter always holds the latest
                // passphrase.
                presenter.setPassphrase(s.toString())
            }

        })

        requireBinding().edKeygenRoundsText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // Rounds are sent as raw text; turning them into a number is up to the
                    // presenter.
                    presenter.setRounds(s.toString())
                }
            }

        })

        requireBinding().titleGenKey.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // The title is sent in full after every edit, in the same way as the
                    // passphrase.
                    presenter.setKeyTitle(s.toString())
                }
            }
        })

        // Toggling the checkbox reports the new state and leaves the rest of the form unchanged.
        requireBinding().deleteAfterGeneration.setOnCheckedChangeListener { _, isChecked ->
            presenter.onCheckToggled(isChecked)
        }
        initPassphraseToggle()
    }

    private fun initPassphraseToggle() {
        requireBinding().showPass.setOnCheckedChangeListener { _, isChecked ->
            presenter.onPassphraseToggled(isChecked)
        }
    }

    private fun initToolbar() {
        requireBinding().toolbar.title.text = getString(R.string.key_generator)
        // The left button takes the same path as the system back press, so both reach
        // presenter.onBackClicked.
        requireBinding().toolbar.leftButton.setOnClickListener { presenter.onBackClicked() }
        requireBinding().toolbar.rightButton.setOnClickListener { presenter.onSaveClicked() }
    }
}
