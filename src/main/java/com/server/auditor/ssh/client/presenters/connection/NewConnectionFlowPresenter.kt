package com.server.auditor.ssh.client.presenters.connection

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.os.SystemClock
import app.di.ServiceContainer
import app.di.ServiceLocator
import app.ssh.keys.SshKeyItem
import app.ui.keys.KeyListAdapter
import app.connection.ConnectionType
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.contracts.connection.NewConnectionView
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog.ConnectionFlowStep
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.interactors.snippets.SnippetVariablesInteractor
import com.valmenex.termius.libtermius.wrappers.InfoActivityRequest
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import moxy.MvpPresenter

/**
 * Leads a starting connection through the flow screen: it takes the connection handed over in
 * ConnectionFlowConfig's request holder, shows its progress, asks the user about a host key that
 * the known hosts don't hold and for the answers to the server's prompts, and closes the screen
 * once the connection is made. A failed connection can be tried again.
 */
class NewConnectionFlowPresenter : MvpPresenter<NewConnectionView>() {

    private var options: SshOptions? = null
    private var startedAt = 0L
    private var pendingKnownHost: KnownHostsDBModel? = null
    private var awaitingAnswer = false

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showDefaultState()
        onRequest()
    }

    /** Takes the connection the request holder holds, if it is a new one. */
    fun onRequest() {
        val options = ServiceLocator.getConnectionFlowConfig().getRequestHolder().request?.sshOptions ?: return
        if (options === this.options) return
        this.options?.setFlowScreenShown(false)
        this.options = options
        awaitingAnswer = false
        startedAt = SystemClock.elapsedRealtime()
        // Results come on the connecting thread; they are shown on the main thread.
        val mainThread = Handler(Looper.getMainLooper())
        options.infoReceiver = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                mainThread.post {
                    if (options === this@NewConnectionFlowPresenter.options) {
                        onResult(resultCode, resultData)
                    }
                }
            }
        }
        options.setFlowScreenShown(true)
        showConnecting()
    }

    private fun onResult(code: Int, data: Bundle) {
        when (code) {
            SshOptions.RESULT_PROMPT_HOST_KEY -> onHostKey(data)
            SshOptions.RESULT_PROMPT_SSH_KEY -> onKeyPrompt()
            SshOptions.RESULT_PROMPT_PASSWORD -> showStep(ConnectionFlowStep.PasswordStep(data.getString("prompt").orEmpty()))
            SshOptions.RESULT_PROMPT_SNIPPET_VARIABLES -> onSnippetVariablesRestricted()
            SshOptions.RESULT_PROMPT_HOST_CHAIN -> onHostChain()
            RESULT_HOST_CHAIN_CONNECTED -> {
                awaitingAnswer = false
                options?.resultListener?.onChainConnected(data.getInt("host_chain_session_id"), data.getInt("host_chain_last_port"))
            }
            SshOptions.RESULT_PROMPT_CONNECTION_TYPE -> {
                awaitingAnswer = true
                showStep(ConnectionFlowStep.ConnectionTypeStep(options?.host.orEmpty()))
            }
            SshOptions.RESULT_CONNECTED -> {
                showStep(ConnectionFlowStep.ConnectedStep())
                viewState.showElapsedTime(elapsedSeconds())
                viewState.dismissDialog()
            }
            SshOptions.RESULT_FAILED -> {
                if (data.getBoolean("canceled")) {
                    viewState.dismissDialog()
                } else {
                    showStep(ConnectionFlowStep.ClosedStep(data.getString("error_message").orEmpty()))
                    viewState.showElapsedTime(elapsedSeconds())
                }
            }
        }
    }

    /** The host's jump hosts connect first, each forwarding a local port to the next; the last port reaches the host. */
    private fun onHostChain() {
        val options = options ?: return
        val chain = options.pendingHostChain?.hostList ?: return
        awaitingAnswer = true
        SessionManager.getInstance().hostChainSessionHelper.createHostChainSession(chain, InfoActivityRequest(options))
    }

    /** On the free plan a startup snippet's variables can't be filled in: the screen says so and the start ends when it closes. */
    private fun onSnippetVariablesRestricted() {
        awaitingAnswer = true
        val connection = options?.connection
        val snippet = connection?.localProperties?.startupSnippet ?: connection?.sshProperties?.startupSnippet ?: return
        val variable = SnippetVariablesInteractor(TermiusStorage.getInstance()).parseVariables(snippet.scriptStructure).firstOrNull().orEmpty()
        showStep(ConnectionFlowStep.SnippetErrorStep(variable, snippet.script, snippet.script, snippet.script))
    }

    /** A key the known hosts hold for the host is trusted without asking; another key of a known host shows as changed. */
    private fun onHostKey(data: Bundle) {
        val host = data.getString("host").orEmpty()
        val publicKey = data.getString("public_key").orEmpty()
        val knownHosts = ServiceContainer.getInstance().knownHostsDBAdapter.itemListWhichNotDeleted
        if (knownHosts.any { it.hostname == host && it.publicKey == publicKey }) {
            options?.answerPrompt(true)
            return
        }
        val known = knownHosts.firstOrNull { it.hostname == host }
        pendingKnownHost = known?.apply { this.publicKey = publicKey } ?: KnownHostsDBModel(host, publicKey)
        showStep(
            ConnectionFlowStep.FingerprintStep(
                host, data.getString("key_type").orEmpty(), data.getString("fingerprint").orEmpty(), known != null
            )
        )
    }

    /** The user picked ssh or telnet: the connection starts over as that kind, on its port. */
    fun onConnectionTypeSelected(type: ConnectionType) {
        val options = options ?: return
        awaitingAnswer = false
        val connection = options.connection
        val port = if (type == ConnectionType.telnet) connection.telnetProperties?.port ?: 23 else connection.sshProperties?.port ?: 22
        showConnecting()
        options.resultListener?.onConnectionTypeSelected(type, port, false, null)
    }

    /** The host has neither password nor key: the keychain's keys are offered. */
    private fun onKeyPrompt() {
        val keys = ServiceContainer.getInstance().sshKeyDBAdapter.itemListWhichNotDeleted
            .map { KeyListAdapter.ListItem(SshKeyItem(it)) }
        val isSavedHost = options?.connection?.hostId != null
        showStep(ConnectionFlowStep.HostSelectStep(options?.host.orEmpty(), keys, isSavedHost, isSavedHost))
    }

    /** The chosen key logs in; with saveToHost it becomes the key of the host's identity. */
    fun onSshKeySelected(item: KeyListAdapter.ListItem, saveToHost: Boolean) {
        val container = ServiceContainer.getInstance()
        val key = item.sshKey?.let { container.sshKeyDBAdapter.getItemByLocalId(it.idInDatabase.toLong()) } ?: return
        val hostId = options?.connection?.hostId
        if (saveToHost && hostId != null) {
            saveKeyToHost(hostId, key.idInDatabase)
        }
        showConnecting()
        options?.answerPrompt(key)
    }

    private fun saveKeyToHost(hostId: Long, keyId: Long) {
        val container = ServiceContainer.getInstance()
        val configId = container.hostDBAdapter.getItemByLocalId(hostId)?.sshConfigId ?: return
        val link = container.sshConfigIdentityDBAdapter.findItemBySshConfigId(configId)
        val identity = link?.let { container.identityDBAdapter.getItemByLocalId(it.identityId) }
        if (identity != null && !identity.isVisible) {
            identity.sshKeyId = keyId
            container.identityApiAdapter.putItem(identity)
            return
        }
        // A keychain identity stays as it is: the host gets its own hidden identity with the key.
        val username = options?.connection?.safeSshProperties?.identity?.username
        val identityId = container.identityApiAdapter.postItem(IdentityDBModel(null, username, null, keyId, false))
        if (link == null) {
            container.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(configId, identityId))
        } else {
            link.identityId = identityId
            container.sshConfigIdentityApiAdapter.putItem(link)
        }
    }

    private fun elapsedSeconds(): Long = (SystemClock.elapsedRealtime() - startedAt) / 1000

    private fun showStep(step: ConnectionFlowStep) {
        viewState.setProgressVisible(step is ConnectionFlowStep.ConnectingStep)
        viewState.showStep(step)
    }

    private fun showConnecting() {
        showStep(ConnectionFlowStep.ConnectingStep(options?.host))
    }

    /** The host is trusted: it joins the known hosts (or its known key is replaced) and the connection goes on. */
    fun onTrustHostClicked() {
        val knownHostsApi = ServiceContainer.getInstance().knownHostsApiAdapter
        pendingKnownHost?.let { if (it.idInDatabase > 0) knownHostsApi.putItem(it) else knownHostsApi.postItem(it) }
        pendingKnownHost = null
        showConnecting()
        options?.answerPrompt(true)
    }

    fun onInteractiveInputSubmitted(input: String) {
        showConnecting()
        options?.answerPrompt(input)
    }

    /** The prompt is left unanswered, so the login fails. */
    fun onSecondaryActionClicked() {
        options?.answerPrompt(null)
    }

    /** Tries the failed connection again. */
    fun onPrimaryClick() {
        val options = options ?: return
        startedAt = SystemClock.elapsedRealtime()
        showConnecting()
        options.resultListener?.onRetry(options.connection.hostId?.toInt())
    }

    /** The user goes back to the host to change it. */
    fun onEditHostClick() {
        viewState.dismissDialog()
    }

    fun onStepShown() {
        viewState.setProgressVisible(false)
    }

    fun onSnippetErrorActionClicked() {
        viewState.dismissDialog()
    }

    fun onBiometricAuthSuccess() {
        showConnecting()
        options?.answerPrompt(true)
    }

    fun onBiometricAuthError() {
        options?.answerPrompt(false)
    }

    private companion object {
        /** HostChainSessionHelper's answer once the last jump host forwards its port. */
        const val RESULT_HOST_CHAIN_CONNECTED = 11
    }

    override fun onDestroy() {
        // Closed while the start waits for an answer (ssh or telnet, ...): it is cancelled, so the next one can go.
        if (awaitingAnswer) options?.resultListener?.onCancel()
        options?.setFlowScreenShown(false)
        ServiceLocator.getConnectionFlowConfig().getRequestHolder().request = null
        super.onDestroy()
    }
}
