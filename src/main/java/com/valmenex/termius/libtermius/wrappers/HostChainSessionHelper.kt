package com.valmenex.termius.libtermius.wrappers

import android.os.Bundle
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.Identity
import app.connection.ConnectionType
import keepalive.KeepAliveSettings
import sessionstate.OnSessionStateChangedListener
import java.util.UUID

class HostChainSessionHelper : SessionHelper<HostChainSession>() {

    /**
     * Set from infoActivityRequest.sshOptions on every createHostChainSession call. Recursive
     * calls pass the same request, so this holds the request's options, and onFailed reports the
     * chain's log through them rather than through the per-hop options.
     */
    private lateinit var mSshOptions: SshOptions

    private fun connectPortForwardingSession(
        sshOptions: SshOptions,
        session: PortForwardingSession,
        onFailed: () -> Unit,
        onConnect: () -> Unit
    ) {
        sshOptions.session = session
        session.setOnSessionStateChangedListener(object : OnSessionStateChangedListener {
            override fun onConnect() {
                // The hop's own options are notified first, then onConnect advances to the next
                // hop or reports success.
                sshOptions.onSuccess()
                onConnect.invoke()
            }

            override fun onPause() {}

            override fun onResume() {}

            override fun onMetadataUpdate() {}

            override fun onDisconnect() {
                // Later hops tunnel through this one, so a dropped hop closes the whole chain, and
                // the id is cleared so these options no longer point at it.
                closeHostChainSession(sshOptions.hostChainSessionId)
                sshOptions.hostChainSessionId = null
            }

            override fun onFailed(errorCode: Int, reason: Int, errorMessage: String) {
                // Tears down the chain, sends the failure result and clears the id; the log is
                // reported only when the failure did not come from a disconnect this side started.
                closeHostChainSession(sshOptions.hostChainSessionId)
                onFailed.invoke()
                sshOptions.hostChainSessionId = null

                if (session.isDisconnectStarted) {
                    return
                }

                // The log holds entries from every hop because all hops share the chain's
                // ConnectionLogger.
                mSshOptions.onFailed(LoggingUtils.Formatting.formatEntries(session.connectionLogger.logs))
            }
        })
        session.connect()
    }

    /**
     * Disconnects each connected hop of the chain stored under sessionId, then removes the chain
     * from storage; an unknown id does nothing.
     */
    fun closeHostChainSession(sessionId: Int) {
        val hostChainSession = SessionManager.getInstance().mSessionStorageService?.mHostChainSessions?.get(sessionId, null)
        if (hostChainSession != null) {
            // Loops over a copy, so changes to portForwardingSessions while hops disconnect cannot
            // disturb the iteration.
            val iterator = hostChainSession.portForwardingSessions.toList().iterator()
            for (session in iterator) {
                if (session.isConnected) {
                    session.disconnect()
                }
            }

            SessionManager.getInstance().mSessionStorageService?.mHostChainSessions?.remove(sessionId)
        }
    }

    /**
     * Create session for each hosts chain item
     * @param chain - list of hosts chain
     * @param infoActivityRequest - request of the host chain process
     */
    @JvmOverloads
    fun createHostChainSession(
        chain: List<Host>,
        infoActivityRequest: InfoActivityRequest,
        forwardedPort: Int? = null,
        chainNode: Int = 1
    ) {
        mSshOptions = infoActivityRequest.sshOptions

        // An empty chain ends here without sending any result.
        if (chain.isEmpty()) {
            return
        }

        val curHost = chain[0]

        val host: Host = if (forwardedPort == null) {
            curHost
        } else {
            // Falls back to the address, so the local-address hop still shows which host it
            // reaches.
            val hostAlias = if (curHost.alias.isNullOrEmpty()) {
                curHost.host
            } else {
                curHost.alias
            }
            Host(localHostAddress, hostAlias, curHost.safeSshProperties).apply {
                hostId = curHost.hostId
            }
        }

        // When forwardedPort is null this assigns the uuid on the caller's chain item itself.
        if (host.uuid == null) {
            host.uuid = UUID.randomUUID().toString()
        }

        // The last hop forwards to the request's final target, built from sshOptions.host and the
        // connection's alias and properties.
        val nextHost = if (1 < chain.size) {
            chain[1]
        } else {
            Host(
                infoActivityRequest.sshOptions.host,
                infoActivityRequest.sshOptions.connection.alias,
                infoActivityRequest.sshOptions.connection.safeSshProperties
            )
        }

        val props = host.safeSshProperties
        // Cloned before the port is overridden, so identity and passphrase retries start from the
        // hop's own port and not the forwarded one.
        val originalHostBeforeChange = host.cloneConnection()
        // Kept as originPort, so the hop's options still carry the real port after the forwarded
        // one replaces it.
        val oldPort = props.port

        if (forwardedPort != null) {
            props.port = forwardedPort
        }

        val nextProps = nextHost.safeSshProperties
        val rule = RuleDBModel(
            "Local Rule",
            nextHost.host,
            0,
            nextProps.port.toInt(),
            localHostAddress,
            "#$chainNode ${host.alias}",
            host.hostId.toLong()
        )

        // Each callback that can repair the hop (identity, passphrase, retry) reruns this same hop
        // with unchanged arguments, so the chain resumes where it stopped.
        val libTermiusResultListener = object : SshOptions.LibTermiusResultListener {

            override fun onSetIdentity(identity: Identity) {
                // Replaces the first chain item's SSH config with the clone carrying the chosen
                // identity, which the rerun then reads.
                val connection = getClonedConnection(identity, originalHostBeforeChange!!)

                if (chain.isNotEmpty()) {
                    chain[0].setConfig(
                        ConnectionType.ssh,
                        connection.sshProperties
                    )
                }
                createHostChainSession(chain, infoActivityRequest, forwardedPort, chainNode)
            }

            override fun onSetPassphrase(passphrase: String?) {
                ActiveConnection(originalHostBeforeChange).safeSshProperties.sshKey?.passphrase = passphrase
                createHostChainSession(chain, infoActivityRequest, forwardedPort, chainNode)
            }

            override fun onRetry(hostId: Int?) {
                createHostChainSession(chain, infoActivityRequest, forwardedPort, chainNode)
            }

            override fun onChainConnected(hostChainSessionId: Int?, chainedHostPort: Int) {

            }

            override fun onCancel() {
                // Closes the chain through SessionManager and sends result 9 with the chain id,
                // the same result a failed hop sends.
                SessionManager.getInstance().closeHostChainSession(infoActivityRequest.sshOptions.sessionId)
                val resultData = Bundle()
                resultData.putInt(
                    "host_chain_session_id",
                    infoActivityRequest.sshOptions.sessionId
                )
                infoActivityRequest.sshOptions?.infoReceiver?.send(
                    9,
                    resultData
                )
            }

            override fun onStartupSnippetVariablesChanged() {}
            override fun onConnectionTypeSelected(
                type: ConnectionType,
                port: Int,
                useSsl: Boolean,
                moshServerCommand: String?
            ) {
            }

        }

        // Drop any telnet config from the hop
        host.setConfig(ConnectionType.telnet, null)

        // Without the storage service there is nowhere to record hops, so nothing is connected.
        if (SessionManager.getInstance().mSessionStorageService == null) {
            return
        }

        // The request's session id serves as both the session id and hostChainSessionId, which is
        // the chain's key in storage.
        val sshOptions = SshOptions(
            host, libTermiusResultListener, infoActivityRequest.sshOptions.sessionId, false
        ).apply {
            originHost = curHost.host
            originPort = oldPort.toString()
            hostChainSessionId = infoActivityRequest.sshOptions.sessionId
        }

        // Keep-alive values are read from the stored settings for every hop.
        val keepAliveSettings = KeepAliveSettings(TermiusStorage.getInstance().getKeyValueRepository())
        sshOptions.keepAliveInterval = keepAliveSettings.keepAliveInterval
        sshOptions.keepAliveWantReply = keepAliveSettings.keepAliveWantReply

        // If either check fails, this hop is not created and this method sends no result of its
        // own.
        if (!validateAddress(host, sshOptions)) {
            return
        }

        if (validateLibTermiusConnection(host, sshOptions)) {
            val transport = PortForwardingTransportCreator(sshOptions, rule).create()
            val portForwardingSession = PortForwardingSession(transport)

            // The first hop creates the chain entry with a fresh ConnectionLogger, and later hops
            // append to it and share its logger.
            val activeHostChainSession =
                SessionManager.getInstance().mSessionStorageService?.mHostChainSessions?.get(infoActivityRequest.sshOptions.sessionId)
            if (activeHostChainSession != null) {
                portForwardingSession.connectionLogger =
                    activeHostChainSession.connectionLogger
                activeHostChainSession.portForwardingSessions.add(portForwardingSession)
            } else {
                val sessions = arrayListOf(portForwardingSession)
                val hostChainSession =
                    HostChainSession(sessions, infoActivityRequest.sshOptions.sessionId,
                        ConnectionLogger()
                    )
                portForwardingSession.connectionLogger =
                    hostChainSession.connectionLogger
                SessionManager.getInstance().mSessionStorageService?.mHostChainSessions?.put(infoActivityRequest.sshOptions.sessionId, hostChainSession)
            }

            connectPortForwardingSession(sshOptions, portForwardingSession, {
                val resultData = Bundle()
                resultData.putInt("host_chain_session_id", infoActivityRequest.sshOptions.sessionId)
                infoActivityRequest.sshOptions?.infoReceiver?.send(
                    9, resultData
                )
            }, {
                // Read once this hop is connected; it becomes the port the next hop dials on
                // 127.0.0.1.
                val curLastPort = transport.bindPort
                // Drops the first item, so the chain shrinks by one per hop until it is empty.
                val copyChain = chain.filterIndexed { index, _ -> index > 0 }
                if (copyChain.isNotEmpty()) {
                    createHostChainSession(copyChain, infoActivityRequest, curLastPort, chainNode + 1)
                } else {
                    // handle success chain connect
                    val resultData = Bundle()
                    resultData.putInt("host_chain_session_id", infoActivityRequest.sshOptions.sessionId)
                    // The last bound port is the local port that reaches the final target through
                    // every hop.
                    resultData.putInt("host_chain_last_port", curLastPort)
                    infoActivityRequest.sshOptions?.infoReceiver?.send(
                        11, resultData
                    )
                }
            })
        }
    }

    companion object {
        /**
         * The address each hop after the first connects to, and the local address of every
         * forwarding rule.
         */
        private const val localHostAddress = "127.0.0.1"
    }
}
