package com.server.auditor.ssh.client.fragments.connection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.NewConnectionFlowDialogBinding
import app.ui.keys.KeyListAdapter
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.connection.NewConnectionView
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter
import com.valmenex.termius.libtermius.wrappers.TypeOfCurrentConnection
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The connection flow screen: the status head (icon, progress) and one step view at a time (the
 * form, the host key fingerprint, a password prompt ...), as its presenter shows the steps of a
 * starting connection.
 */
class NewConnectionFlowDialog : MvpAppCompatFragment(), NewConnectionView {

    /** The steps a connection goes through, as the flow screen shows them. */
    sealed class ConnectionFlowStep {
        class IdleStep : ConnectionFlowStep()

        class ConnectingStep(val host: String?) : ConnectionFlowStep()

        class ConnectedStep : ConnectionFlowStep()

        /** A step with the form: its title, a primary action and the edit-host button. */
        sealed class FormStep(
            val titleText: CharSequence,
            val isPrimaryEnabled: Boolean,
            val isFocusOnEditHost: Boolean
        ) : ConnectionFlowStep()

        /** The host to connect to, before the connection starts. */
        class HostStep(title: CharSequence) : FormStep(title, true, false)

        /** The connection failed or closed; the primary action tries again. */
        class ClosedStep(message: CharSequence) : FormStep(message, true, true)

        class PausedStep : ConnectionFlowStep()

        object RestartStep : ConnectionFlowStep()

        /** isChanged: the known hosts hold another key for the host. */
        class FingerprintStep(
            val host: String, val keyType: String, val fingerprint: String, val isChanged: Boolean = false
        ) : ConnectionFlowStep()

        /** An address with no scheme: the user picks ssh or telnet. */
        class ConnectionTypeStep(val host: String) : ConnectionFlowStep()

        /** A prompt of the server (keyboard-interactive), answered with typed text. */
        class PasswordStep(val prompt: String) : ConnectionFlowStep()

        class PasswordPromptStep : ConnectionFlowStep()

        /** The keychain's keys to log in to the host with; the chosen one may be saved to the host. */
        class HostSelectStep(
            val title: String,
            val keys: List<KeyListAdapter.ListItem>,
            val isSaveToHost: Boolean,
            val isSaveToHostVisible: Boolean
        ) : ConnectionFlowStep()

        class KeyPromptStep : ConnectionFlowStep()

        class IdentityStep : ConnectionFlowStep()

        class SnippetErrorStep(
            val variableName: String,
            val originalText: CharSequence,
            val resolvedText: CharSequence,
            val highlightedText: CharSequence?
        ) : ConnectionFlowStep()

        class EmptyStep : ConnectionFlowStep()

        object BiometricStep : ConnectionFlowStep()

        class BiometricApproveStep : ConnectionFlowStep()
    }

    internal var binding: NewConnectionFlowDialogBinding? = null

    private val presenter by moxyPresenter { NewConnectionFlowPresenter() }

    private var stepViews: Map<Class<*>, ConnectionFlowView> = emptyMap()
    private var currentStepView: ConnectionFlowView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = NewConnectionFlowDialogBinding.inflate(inflater, container, false)
        this.binding = binding
        stepViews = mapOf(
            ConnectionFlowStep.FormStep::class.java to ConnectionFormStepView(binding.formStep, presenter),
            ConnectionFlowStep.FingerprintStep::class.java to FingerprintStepView(binding.fingerprintStep, presenter),
            ConnectionFlowStep.PasswordStep::class.java to PasswordStepView(binding.passwordStep, presenter),
            ConnectionFlowStep.SnippetErrorStep::class.java to SnippetStepView(binding.snippetStep, presenter),
            ConnectionFlowStep.BiometricStep::class.java to BiometricConnectionStepView(binding.biometricStep, presenter),
            ConnectionFlowStep.HostSelectStep::class.java to SshKeyHostsView(binding.sshKeyStep, presenter),
            ConnectionFlowStep.ConnectionTypeStep::class.java to ConnectionTypeStepView(binding.connectionTypeStep, presenter)
        )
        stepViews.values.forEach { it.bindListeners() }
        return binding.root
    }

    override fun onDestroyView() {
        currentStepView = null
        binding = null
        super.onDestroyView()
    }

    /** A connection was handed to this screen. */
    fun onRequest() {
        presenter.onRequest()
    }

    private fun stepRoots(binding: NewConnectionFlowDialogBinding): List<View> = listOf(
        binding.formStep.root, binding.fingerprintStep.root, binding.passwordStep.root,
        binding.snippetStep.root, binding.biometricStep.root, binding.sshKeyStep.root, binding.connectionTypeStep.root
    )

    private fun rootOf(binding: NewConnectionFlowDialogBinding, view: ConnectionFlowView?): View? = when (view) {
        is ConnectionFormStepView -> binding.formStep.root
        is FingerprintStepView -> binding.fingerprintStep.root
        is PasswordStepView -> binding.passwordStep.root
        is SnippetStepView -> binding.snippetStep.root
        is BiometricConnectionStepView -> binding.biometricStep.root
        is SshKeyHostsView -> binding.sshKeyStep.root
        is ConnectionTypeStepView -> binding.connectionTypeStep.root
        else -> null
    }

    override fun showStep(step: ConnectionFlowStep) {
        if (binding == null) return
        ConnectionIconUpdate(step, this)
        showConnectionStep(step)
    }

    override fun showConnectionStep(step: ConnectionFlowStep) {
        val binding = binding ?: return
        val stepView = stepViews.entries.firstOrNull { it.key.isInstance(step) }?.value
        if (stepView !== currentStepView) {
            currentStepView?.onDetach()
            currentStepView = stepView
            stepView?.onAttach()
        }
        val shown = rootOf(binding, stepView)
        stepRoots(binding).forEach { it.visibility = if (it === shown) View.VISIBLE else View.GONE }
        stepView?.showStep(step)
    }

    override fun showElapsedTime(elapsedSeconds: Long) {
        binding?.elapsedTime?.text = getString(R.string.connection_flow_elapsed_time, elapsedSeconds)
    }

    override fun setConnectionOptions(allowPassword: Boolean, allowPublicKey: Boolean, isInit: Boolean) {
        if (binding == null) return
        ConnectionFlagsUpdate(isInit, this, allowPassword, allowPublicKey)
    }

    override fun dismissDialog() {
        activity?.finish()
    }

    override fun setProgressVisible(needToShowProgress: Boolean) {
        if (binding == null) return
        ProgressVisibilityUpdate(needToShowProgress, this)
    }

    /** Starts the connection of this type over, once the flow screen has closed. */
    override fun showConnectionType(result: TypeOfCurrentConnection) {
        StartOverFinish(result, this)
    }

    override fun showDefaultState() {
        showStep(ConnectionFlowStep.IdleStep())
        setProgressVisible(false)
    }

    override fun setLoadingState(isLoading: Boolean) {
        binding?.formStep?.primaryButton?.isEnabled = !isLoading
        setProgressVisible(isLoading)
    }

    override fun hideDialog() {
        activity?.moveTaskToBack(true)
    }

    override fun onConnectClicked() {
        presenter.onPrimaryClick()
    }

    override fun showErrorCode(status: Int) {
        binding?.elapsedTime?.text = getString(R.string.connection_flow_error_code, status)
    }
}

internal fun bindingOf(dialog: NewConnectionFlowDialog): NewConnectionFlowDialogBinding =
    dialog.binding ?: throw IllegalStateException("The connection flow has no view")

/** The login options the flow screen offers: the form's primary action and the key step's list. */
internal class ConnectionFlowModel(private val binding: NewConnectionFlowDialogBinding) {
    fun applyFlags(allowPassword: Boolean, isInit: Boolean, allowPublicKey: Boolean) {
        binding.formStep.primaryButton.isEnabled = allowPassword || allowPublicKey
        binding.sshKeyStep.hostList.isEnabled = allowPublicKey && !isInit
    }
}

internal fun flowModelOf(dialog: NewConnectionFlowDialog): ConnectionFlowModel = ConnectionFlowModel(bindingOf(dialog))

internal fun setConnectionIcon(dialog: NewConnectionFlowDialog, icon: android.graphics.drawable.Drawable?) {
    bindingOf(dialog).stepView.setConnectionIcon(icon)
}
