/*
 * Creates, connects and tears down terminal sessions for local, SSH (with mosh and host chains),
 * serial and Telnet connections, keyed by an integer session id in the storage service's
 * mTerminalSessions map. createTerminalSession picks a transport creator for the connection type
 * and builds an SshOptions whose result listener calls createTerminalSession again with an updated
 * ActiveConnection after each prompt. createSshShellTerminalSession, or the mosh path through an
 * exec session, then builds the session. connectLibTermiusTerminalSession wires state callbacks
 * that record history, update notifications and remove the session when it ends or fails.
 * setSessionsRaceLogger must run before any path that logs, because sessionsRaceLogger is
 * lateinit.
 */
package com.valmenex.termius.libtermius.wrappers

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.core.util.keyIterator

import app.cache.LastConnectionRepository
import app.sync2.HostRepository

import chains.ChainsInteractor

import com.valmenex.terminal.sessions.common.base.BaseSession
import com.valmenex.terminal.transport.mosh.MoshClientSessionTransport
import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.ProxyOptions
import com.valmenex.termius.libtermius.PtyOptions
import com.valmenex.termius.libtermius.SignRequest
import com.valmenex.termius.libtermius.SshAgentPromptRequest
import com.valmenex.termius.libtermius.wrappers.arch.StartMoshExecCommand
import com.valmenex.termius.libtermius.wrappers.options.AgentOptions
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import com.valmenex.termius.libtermius.wrappers.options.TelnetOptions
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.interactors.snippets.SnippetVariablesInteractor
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.models.properties.LocalProperties
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.models.proxy.Proxy

import app.hostmenu.PremiumFeatures
import app.hostmenu.SharedStateHolder

import connectionhistory.LastConnectionEntity

import app.history.ConnectionState
import app.history.HistoryUpdatedEvent

import app.connection.ConnectionType

import app.di.ServiceContainer
import app.di.ServiceLocator

import app.logging.ErrorLogger

import historycommands.HistoryCommandsSaver

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString

import app.terminalsession.TerminalSession as LibTermiusTerminalSession

import listeners.SessionCreatedListener

import localtransport.LocalTransportCreator

import moshtransport.EmptyTransportCreator
import moshtransport.MoshTransportCreator

import notifications.SyncState

import app.icons.OsIconProvider

import parameters.ConnectionParameters

import proxytypes.ProxyType

import racelogging.appendLogLine

import reporting.SessionEventsReporter

import serialtransport.SerialTransportCreator

import app.terminal.TerminalSessionCreator

import sessionevents.SessionConnectedEvent
import sessionevents.SessionDisconnectedEvent
import sessionevents.SessionsListChangedEvent

import r7.SessionType as SessionKind

import sessionstate.OnSessionStateChangedListener as SessionStateListener

import app.terminalsession.TerminalSession

import telnettransport.TelnetTransportCreator

import r7.SessionType
import x7.TerminalSessionType

import app.terminal2.TerminalThemeManager

import timber.log.Timber

import transport.SessionConfigFactory

/**
 * Also acts as the ChainsInteractor callback, but the chain lookup in createTerminalSession uses
 * the return value of findChainingHost rather than these callbacks.
 */
class TerminalSessionHelper() : SessionHelper<TerminalSession>(), ChainsInteractor.Callback {
    /**
     * Written by createHistoryRecord; it stores one last-connection row for each finished or
     * failed connection attempt.
     */
    private val lastConnectionsDaoRepository: LastConnectionRepository
    /**
     * Built on the first findTheme call, using the application context, so constructing the helper
     * does not touch the theme manager.
     */
    private val terminalSchemesRepository by lazy {
        TerminalThemeManager.getInstance(TermiusApplication.getTermiusAppContext())
    }

    /**
     * Used only to find the chain root of an SSH host, which decides whether the host-chain prompt
     * is shown before connecting.
     */
    private val chainsInteractor: ChainsInteractor
    /**
     * lateinit: onConnectAfter and deleteTerminalSession append to it, so reaching either before
     * setSessionsRaceLogger throws UninitializedPropertyAccessException.
     */
    private lateinit var sessionsRaceLogger: StringBuilder
    /**
     * Parses startup snippet scripts to count their variables and to check whether a snippet is
     * restricted.
     */
    private val snippetVariablesInteractor: SnippetVariablesInteractor
    /**
     * Read only while adding forwarded keys to the agent, to prefer a key's certificate over its
     * public key.
     */
    private val certificateDBAdapter: SshCertificateDBAdapter

    companion object {
        private const val TAG = "TerminalSessionHelper"
        private const val localHostAddress = "127.0.0.1"
        /**
         * Run on the remote host when the connection's own moshServerCommand is null or empty.
         */
        const val MOSH_SERVER_COMMAND_DEFAULT = "mosh-server new -s -l LANG=en_US.UTF-8"
        /**
         * The mosh-server reply must split into exactly COMMAND_MOSH_SPLIT_SIZE tokens: MOSH,
         * CONNECT, a port, then a key; the *_POSITION constants index these tokens.
         */
        private const val MOSH_COMMAND = "MOSH"
        private const val CONNECT_COMMAND = "CONNECT"
        private const val COMMAND_MOSH_POSITION = 0
        private const val COMMAND_CONNECT_POSITION = 1
        private const val COMMAND_PORT_POSITION = 2
        private const val COMMAND_KEY_POSITION = 3
        /**
         * The key token must be exactly this many characters, or the reply is rejected.
         */
        private const val COMMAND_KEY_LENGTH = 22
        private const val COMMAND_MOSH_SPLIT_SIZE = 4
        /**
         * Passed to reportDisconnect for every disconnect seen in onDisconnect, whatever caused
         * it.
         */
        private const val DISCONNECT_REASON_BY_USER = 64
    }

    /**
     * Every adapter comes from the ServiceContainer singleton. The interactor gets this helper as
     * its callback, so construction requires the container to be ready.
     */
    init {
        chainsInteractor = ChainsInteractor(
            HostRepository(
                ServiceContainer.getInstance().hostDBAdapter,
                ServiceContainer.getInstance().groupDBAdapter,
                ServiceContainer.getInstance().localConfigDBAdapter,
                ServiceContainer.getInstance().sshConfigDBAdapter,
                ServiceContainer.getInstance().sshConfigIdentityDBAdapter,
                ServiceContainer.getInstance().telnetConfigDBAdapter,
                ServiceContainer.getInstance().telnetConfigIdentityDBAdapter,
                ServiceContainer.getInstance().identityDBAdapter,
                ServiceContainer.getInstance().sshKeyDBAdapter,
                ServiceContainer.getInstance().proxyDBAdapter,
                ServiceContainer.getInstance().snippetDBAdapter,
                ServiceContainer.getInstance().sharedSshConfigIdentityDBAdapter,
                ServiceContainer.getInstance().sharedTelnetConfigIdentityDBAdapter
            ),
            ServiceContainer.getInstance().groupDBAdapter,
            ServiceContainer.getInstance().chainHostsDBAdapter,
            this
        )
        lastConnectionsDaoRepository = LastConnectionRepository.create()
        snippetVariablesInteractor = SnippetVariablesInteractor(TermiusStorage.getInstance())
        certificateDBAdapter = ServiceContainer.getInstance().certificateDbAdapter
    }

    /**
     * Returns true when the snippet script holds at least one variable. A script with no variables
     * counts 0 and returns false.
     */
    private fun checkIsStartupSnippetHasVariables(item: SnippetItem): Boolean {
        val variables = snippetVariablesInteractor.parseVariables(item.scriptStructure)
        return snippetVariablesInteractor.countVariables(variables) > 0
    }

    /**
     * Applies the terminal settings and installs the state listener before connect() is called, so
     * callbacks raised by the connection reach it. The id is the session id under which the
     * manager tracks the connection. Each callback looks the connection up again by that id
     * instead of capturing it.
     */
    private fun connectLibTermiusTerminalSession(
        parameters: ConnectionParameters,
        id: Int,
        onSessionCreatedListener: SessionCreatedListener,
        sshOptions: SshOptions,
        terminalSession: LibTermiusTerminalSession,
        isOnlySnippet: Boolean = false
    ) {
        terminalSession.terminalEmulator.applySettings(parameters.terminalSettings)
        terminalSession.setOnSessionStateChangedListener(object : SessionStateListener {
            override fun onConnect() {
                val manager = SessionManager.getInstance()
                // The session may already have been removed, for example by a fast cancel, so a
                // missing connection ends the callback.
                val connection = manager.getActiveConnection(id) ?: return
                connection.connectionStatus = ConnectionState.success
                // The startup snippet runs once the shell is up; a session started only for the
                // snippet closes after it.
                (connection.localProperties?.startupSnippet ?: connection.sshProperties?.startupSnippet)?.let {
                    // With script "ls" and isOnlySnippet true, the shell receives "ls\nexit\n";
                    // with isOnlySnippet false it receives "ls\n".
                    terminalSession.write(it.script + "\n" + if (isOnlySnippet) "exit\n" else "")
                }

                // The listener is only stored here and runs later, from SshOptions. onConnectAfter
                // clears it first, so the deferred work runs at most once.
                sshOptions.setConnectListener {
                    onConnectAfter(
                        sshOptions,
                        id,
                        this@TerminalSessionHelper,
                        connection,
                        terminalSession,
                        onSessionCreatedListener
                    )
                }

                // SSH, local and Telnet connections report success, write a history record and
                // maybe trigger a sync. Serial only reports success. Other types get none of these
                // here.
                if (connection.type == ConnectionType.ssh ||
                    connection.type == ConnectionType.local ||
                    connection.type == ConnectionType.telnet
                ) {
                    sshOptions.onSuccess()
                    createHistoryRecord(connection)
                    syncIfHostShared(connection)
                } else if (connection.type == ConnectionType.serial) {
                    sshOptions.onSuccess()
                }
            }

            // The creator's listener is told first. Then the session is removed with its
            // notification cleared before the disconnect is reported and the chain is checked.
            override fun onDisconnect() {
                onSessionCreatedListener.onSessionDisconnected(terminalSession)
                val manager = SessionManager.getInstance()
                val connection = manager.getActiveConnection(id)

                removeTerminalSession(id, true)

                if (connection == null) {
                    return
                }

                SessionEventsReporter.getInstance().reportDisconnect(
                    DISCONNECT_REASON_BY_USER,
                    connection.uuid,
                    connection.sessionLogSize
                )

                // removeTerminalSession has already deleted this id from mTerminalSessions, so any
                // match below is another session. The host chain session is closed only when no
                // remaining terminal uses the same chain id.
                val hostChainSessionId = connection.sshProperties?.hostChainSessionId
                if (hostChainSessionId != null) {
                    val activeTerminalConnection = manager.activeTerminalConnection
                    val status = activeTerminalConnection.any { activeConnection ->
                        activeConnection.sshProperties?.hostChainSessionId == hostChainSessionId
                    }

                    if (!status) {
                        manager.closeHostChainSession(hostChainSessionId)
                    }
                }

                // A disconnect while still connecting, or after a cancel, is reported to
                // SshOptions as a failure with a cancel message. The canceled state also sets the
                // canceled flag first. Success and failed states need nothing more here.
                when (connection.connectionStatus) {
                    ConnectionState.connecting -> sshOptions.onFailed("Canceled by user")
                    ConnectionState.canceled -> {
                        sshOptions.setCanceled(true)
                        sshOptions.onFailed("Canceled by user")
                    }
                    else -> Unit
                }
            }

            // The full connection log goes to SshOptions only for SSH, local and Telnet. Every
            // type gets a failed status, the last log entry as its error message and a history
            // record. The session is removed and the listener is told even when the connection is
            // already gone.
            override fun onFailed(
                errorCode: Int,
                reason: Int,
                errorMessage: String
            ) {
                val manager = SessionManager.getInstance()
                val connection = manager.getActiveConnection(id)
                if (connection != null) {
                    if (connection.type == ConnectionType.ssh ||
                        connection.type == ConnectionType.local ||
                        connection.type == ConnectionType.telnet
                    ) {
                        sshOptions.onFailed(
                            LoggingUtils.Formatting.formatEntries(
                                terminalSession.connectionLogger.logs
                            )
                        )
                    }

                    connection.connectionStatus = ConnectionState.failed
                    connection.errorMessage = LoggingUtils.Formatting.formatEntry(
                        terminalSession.connectionLogger.lastEntry
                    )
                    createHistoryRecord(connection)
                }
                removeTerminalSession(id, true)
                onSessionCreatedListener.onSessionConnectFailed(reason)
            }

            // Mosh connections are skipped. Telnet and MOSH session types only get the OS icon.
            // The remaining sessions also refresh the notification, store the OS type on the host
            // record and save the parsed command history.
            override fun onMetadataUpdate() {
                val manager = SessionManager.getInstance()
                val connection = manager.getActiveConnection(id) ?: return
                // sshProperties, not safeSshProperties: a Telnet connection must not get SSH settings.
                if (connection.sshProperties?.isUseMosh == true) return

                connection.setOsModelType(OsIconProvider.getOsType(terminalSession.osType))

                if (terminalSession.sessionType === SessionType.Telnet ||
                    terminalSession.sessionType === SessionType.MOSH
                ) {
                    return
                }

                val osType = terminalSession.osType

                // The notification is refreshed, and the pending metadata cleared, only while
                // connected. The host record is updated in either case.
                if (terminalSession.isConnected) {
                    manager.mSessionStorageService?.let {
                        it.mNotificationHelper?.updateConnectionNotification(
                            connection,
                            id,
                            OsIconProvider.getOsType(osType)
                        )
                    }

                    terminalSession.clearMetadataUpdate()
                }

                if (connection.hostId != null) {
                    val hostsDbAdapter: HostsDBAdapter = ServiceContainer.getInstance().hostDBAdapter
                    // A host id with no stored host ends the callback, so history commands are not
                    // saved for it.
                    val item = hostsDbAdapter.getItemByLocalId(connection.hostId) as HostDBModel?
                        ?: return
                    item.osModelType = OsIconProvider.getOsType(terminalSession.osType)

                    // Unshared hosts are always pushed to the API. Shared hosts are pushed only
                    // when the account has team access.
                    if (!item.isShared) {
                        ServiceContainer.getInstance().hostsApiAdapter.putItem(item)
                    } else if (TermiusStorage.getInstance().hasTeamAccess()) {
                        ServiceContainer.getInstance().hostsApiAdapter.putItem(item)
                    }
                }

                connection.setHistoryCommands(terminalSession.historyCommands)
                // The save runs on a new thread so the callback thread does not wait for it.
                Thread(HistoryCommandsSaver(terminalSession.historyCommands)).start()
            }

            // Both pause and resume post the same event, leaving the mosh transport to read the
            // paused flag set just before.
            override fun onPause() {
                terminalSession.setPaused(true)
                SharedStateHolder.getInstance().post(MoshClientSessionTransport.OnPauseResumeMoshEvent())
            }

            override fun onResume() {
                terminalSession.setPaused(false)
                SharedStateHolder.getInstance().post(MoshClientSessionTransport.OnPauseResumeMoshEvent())
            }
        })
        terminalSession.connect()

    }

    /**
     * Runs once per connect through the listener set in onConnect. It picks the notification icon:
     * the stored OS type of the host when the host record exists, or the Android icon for local
     * connections. It then tells the listener and posts the session events.
     */
    private fun onConnectAfter(
        ssh: SshOptions,
        sessionId: Int,
        helper: TerminalSessionHelper,
        connection: ActiveConnection,
        session: LibTermiusTerminalSession,
        listener: SessionCreatedListener
    ) {
        ssh.setConnectListener(null)
        // A session already removed by a racing disconnect is not reported as connected; the race
        // is only logged.
        val terminalSession = SessionManager.getInstance().getTerminalSession(sessionId)
        if (terminalSession != null) {
            helper.sessionsRaceLogger.appendLogLine(
                TAG,
                String.format(
                    "onConnect session id %d",
                    sessionId
                )
            )
            // A local connection whose host id points to no stored host still gets the Android
            // icon through the else-if branch below.
            if (connection.hostId != null) {
                val hostsDbAdapter: HostsDBAdapter = ServiceContainer.getInstance().hostDBAdapter
                val item = hostsDbAdapter.getItemByLocalId(connection.hostId) as HostDBModel?
                if (session.isConnected && item != null) {
                    SessionManager.getInstance().mSessionStorageService?.let {
                        it.mNotificationHelper?.updateConnectionNotification(
                            connection,
                            sessionId,
                            item.osModelType
                        )
                    }
                } else if (session.isConnected && connection.type == ConnectionType.local) {
                    SessionManager.getInstance().mSessionStorageService?.let {
                        it.mNotificationHelper?.updateConnectionNotification(
                            connection,
                            sessionId,
                            OsIconProvider.OsType.android
                        )
                    }
                }
            } else if (session.isConnected && connection.type == ConnectionType.local) {
                SessionManager.getInstance().mSessionStorageService?.let {
                    it.mNotificationHelper?.updateConnectionNotification(
                        connection,
                        sessionId,
                        OsIconProvider.OsType.android
                    )
                }
            }
            // The listener is told before the events are posted, so listener code runs before
            // event subscribers see the new session.
            listener.onSessionConnected(session)
            helper.sessionsRaceLogger.appendLogLine(
                TAG,
                String.format(
                    "after start session id %d",
                    sessionId
                )
            )
            SharedStateHolder.getInstance().post(SessionsListChangedEvent())
            SharedStateHolder.getInstance().post(
                SessionConnectedEvent(
                    SessionKind.Terminal,
                    connection,
                    session,
                    sessionId
                )
            )
        } else {
            Timber.w("DisconnectRace useless onConnect call")
        }
    }

    /**
     * runBlocking blocks the calling thread until the upsert and cleanup finish. Only an id other
     * than -1 is stored on the connection and marks the last connections as changed. The history
     * event and full sync run in every case.
     */
    fun createHistoryRecord(activeConnection: ActiveConnection) {
        runBlocking {
            val id = lastConnectionsDaoRepository.insertOrUpdate(
                LastConnectionEntity.fromActiveConnection(activeConnection)
            )
            if (id != -1L) {
                activeConnection.setLastConnectionId(id)
                // The updated connection, now holding its last-connection id, is written back to
                // the storage service under its own numeric id.
                SessionManager.getInstance().mSessionStorageService?.updateActiveConnection(
                    activeConnection.id.toInt(), activeConnection
                )
                TermiusStorage.getInstance().markLastConnectionsChanged()
            }
            lastConnectionsDaoRepository.cleanUpOldConnections()

            SharedStateHolder.getInstance().post(HistoryUpdatedEvent())
            ServiceContainer.getInstance().syncServiceHelper.startFullSync()
        }
    }

    /**
     * Called on the main thread once mosh-server has answered. It differs from
     * createSshShellTerminalSession by skipping the host chain logger and the SshOptions session.
     * It never appends exit to the startup snippet, since isOnlySnippet keeps its default of
     * false.
     */
    private fun createMoshTerminalSession(
        sessionConfig: SessionConfigFactory,
        sessionId: Int,
        parameters: ConnectionParameters,
        connection: Connection,
        ssh: SshOptions,
        listener: SessionCreatedListener
    ) {
        val theme = terminalSchemesRepository.findTheme(parameters.themeName)
        val terminalSessionCreator = TerminalSessionCreator(
            sessionId,
            SessionManager.getInstance().mSessionStorageService,
            parameters.rows,
            parameters.columns,
            parameters.pixelHeight,
            parameters.pixelWidth,
            theme,
            sessionConfig
        )
        // The connection's charset is passed as the initial command; a null or empty charset
        // becomes "UTF-8".
        terminalSessionCreator.setInitialCommand(
            if (TextUtils.isEmpty(connection.charset)) {
                "UTF-8"
            } else {
                connection.charset
            }
        )

        // The emulation type name is lowercased before lookup, so "XTERM" and "xterm" select the
        // same type.
        terminalSessionCreator.setTerminalSessionType(TerminalSessionType.fromString(
            parameters.emulationType.lowercase(Locale.getDefault())
        ))

        // Sessions built here are marked to be saved, unlike the temporary session made for mosh
        // startup.
        terminalSessionCreator.setPendingOffset(parameters.pendingOffset)
        terminalSessionCreator.setSaveSession(true)

        val terminalSession: LibTermiusTerminalSession?

        try {
            // create() may return null. Only a non-null session is connected below.
            terminalSession = terminalSessionCreator.create() as LibTermiusTerminalSession?
        } catch (e: Exception) {
            Timber.d(e)

            // Only SSH connections get a failure message in the connection flow. Every type tells
            // the listener with reason 0 and logs the exception.
            if (connection.type === ConnectionType.ssh) {
                //noinspection deprecation
                ssh.onFailed(
                    TermiusApplication.getTermiusAppContext().getString(
                        R.string.failed_on_create_terminal_session
                    )
                )
            }
            listener.onSessionConnectFailed(0)
            ErrorLogger.e(e)
            return
        }

        if (terminalSession != null) {
            connectLibTermiusTerminalSession(
                parameters,
                sessionId,
                listener,
                ssh,
                terminalSession
            )
        }
    }

    /**
     * Shared path for local, SSH shell, serial and Telnet connections. The transport creator
     * chosen in createTerminalSession decides what the session actually talks to.
     */
    private fun createSshShellTerminalSession(
        sessionConfig: SessionConfigFactory,
        sessionId: Int,
        parameters: ConnectionParameters,
        connection: Connection,
        ssh: SshOptions,
        listener: SessionCreatedListener,
        isOnlySnippet: Boolean
    ) {
        val theme = terminalSchemesRepository.findTheme(parameters.themeName)
        val terminalSessionCreator = TerminalSessionCreator(
            sessionId,
            SessionManager.getInstance().mSessionStorageService,
            parameters.rows,
            parameters.columns,
            parameters.pixelHeight,
            parameters.pixelWidth,
            theme,
            sessionConfig
        )
        terminalSessionCreator.setInitialCommand(
            if (TextUtils.isEmpty(connection.charset)) {
                "UTF-8"
            } else {
                connection.charset
            }
        )

        terminalSessionCreator.setTerminalSessionType(TerminalSessionType.fromString(
            parameters.emulationType.lowercase(Locale.getDefault())
        ))

        terminalSessionCreator.setPendingOffset(parameters.pendingOffset)
        terminalSessionCreator.setSaveSession(true)

        val terminalSession: LibTermiusTerminalSession?

        try {
            terminalSession = terminalSessionCreator.create() as LibTermiusTerminalSession?
        } catch (e: Exception) {
            if (connection.type === ConnectionType.ssh) {
                //noinspection deprecation
                ssh.onFailed(
                    TermiusApplication.getTermiusAppContext().getString(
                        R.string.failed_on_create_terminal_session
                    )
                )
            }
            listener.onSessionConnectFailed(0)
            ErrorLogger.e(e)
            return
        }

        if (terminalSession != null) {
            maybeSetHostChainLogger(connection, terminalSession)
            // An SshOptions that already carries a session keeps it; otherwise the new terminal
            // session is attached to it.
            if (ssh.session == null) {
                ssh.session = terminalSession
            }
            connectLibTermiusTerminalSession(
                parameters,
                sessionId,
                listener,
                ssh,
                terminalSession,
                isOnlySnippet
            )
        }
    }

    /**
     * Removes the id from mTerminalSessions, tells the connection queue unless queue bypass is
     * configured, logs the deletion and may refresh the notification. notifyConnectionsChanged
     * runs even when there is no storage service.
     */
    private fun deleteTerminalSession(sessionId: Int, needToClearNotification: Boolean) {
        SessionManager.getInstance().mSessionStorageService?.let { service ->
            service.mTerminalSessions.delete(sessionId)
            if (!ServiceLocator.getConnectionFlowConfig().isQueueBypassed()) {
                NewConnectionFlowQueue.INSTANCE.onDisconnectTerminalSession(sessionId.toLong())
            }
            sessionsRaceLogger.appendLogLine(
                TAG,
                String.format(
                    "delete session id %d in %s",
                    sessionId,
                    SessionManager.getInstance().sessionStorageServiceString
                )
            )

            if (needToClearNotification) {
                service.updateNotification(SyncState.NOTIFICATION_CONNECTION_CLOSED)
            }
        }

        notifyConnectionsChanged()
    }

    /**
     * Starts mosh in two steps. An exec session runs mosh-server over SSH, and its callback parses
     * the reply. On a valid reply the callback posts creation of the mosh terminal to the main
     * looper. Meanwhile a temporary terminal with an empty transport holds the session id.
     */
    private fun execStartMoshServer(
        connection: Connection,
        parameters: ConnectionParameters,
        sessionId: Int,
        onSessionCreatedListener: SessionCreatedListener,
        ssh: SshOptions
    ) {
        val moshServerCommand =
            if (!TextUtils.isEmpty(connection.safeSshProperties.moshServerCommand)) {
                connection.safeSshProperties.moshServerCommand
            } else {
                MOSH_SERVER_COMMAND_DEFAULT
            }

        val command = StartMoshExecCommand(
            moshServerCommand,
            true,
            { commandResult ->
                if (!TextUtils.isEmpty(commandResult)) {
                    // A reply such as "MOSH CONNECT 60001 <22-character key>" trims and splits on
                    // whitespace into 4 tokens. The port "60001" is all digits, so a mosh
                    // transport for that host, port and key is created.
                    val bits = commandResult!!.trim { it <= ' ' }.split("\\s+".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (bits.size == COMMAND_MOSH_SPLIT_SIZE && bits[COMMAND_MOSH_POSITION] == MOSH_COMMAND && bits[
                            COMMAND_CONNECT_POSITION
                        ] == CONNECT_COMMAND
                    ) {
                        val port = bits[COMMAND_PORT_POSITION]
                        val key = bits[COMMAND_KEY_POSITION]
                        Timber.d("---Lee: Mosh port: $port")
                        // Any other shape falls through to the failure path: the wrong token
                        // count, another first or second word, a non-digit port, or a key of
                        // another length.
                        if (TextUtils.isDigitsOnly(port) && key.length == COMMAND_KEY_LENGTH) {
                            val runnable = Runnable {
                                this.createMoshTerminalSession(
                                    MoshTransportCreator(
                                        connection.host, port, key
                                    ),
                                    sessionId,
                                    parameters,
                                    connection,
                                    ssh,
                                    onSessionCreatedListener
                                )
                            }
                            // Session creation is posted to the main thread. Returning true tells
                            // the exec command that the reply was accepted.
                            Handler(Looper.getMainLooper()).post(runnable)
                            return@StartMoshExecCommand true
                        }
                    }
                }

                // A rejected or empty reply reads the error log for this session id. It then
                // removes the session without clearing the notification, fails the connection flow
                // and returns false.
                @Suppress("DEPRECATION")
                val error = getMoshCommandErrorLog(sessionId)

                removeTerminalSession(sessionId, false)
                ssh.onFailed(error)
                false
            },
            { exitCode, _, _ ->
                if (exitCode == 2) {
                    @Suppress("DEPRECATION")
                    val error = getMoshCommandErrorLog(sessionId)
                    removeTerminalSession(sessionId, false)
                    ssh.onFailed(error)
                }
            })

        // Create tmp session
        val terminalSessionCreator = TerminalSessionCreator(
            sessionId,
            SessionManager.getInstance()
                .mSessionStorageService,
            parameters.rows,
            parameters.columns,
            parameters.pixelHeight,
            parameters.pixelWidth,
            terminalSchemesRepository.findTheme(parameters.themeName),
            EmptyTransportCreator()
        )

        // The temporary session has no charset initial command and is not marked to be saved.
        terminalSessionCreator.setTerminalSessionType(
            TerminalSessionType.fromString(parameters.emulationType.lowercase(Locale.getDefault())))

        terminalSessionCreator.setPendingOffset(parameters.pendingOffset)

        try {
            // The result is not kept and creation errors are ignored; the exec session below runs
            // either way.
            terminalSessionCreator.create()
        } catch (ignored: Exception) {
        }
        // The exec listener only forwards connect failures to the caller. Its connected and
        // disconnected events are logged, because the real session comes from
        // createMoshTerminalSession.
        SessionManager.getInstance().execSessionHelper.createExecSession(connection, command,
            sessionId, object : SessionCreatedListener {
                override fun onSessionConnectFailed(reason: Int) {
                    Timber.d("Void onSessionConnectFailed $reason")
                    onSessionCreatedListener.onSessionConnectFailed(reason)
                }

                override fun onSessionConnected(session: BaseSession) {
                    Timber.d("Void onSessionConnected $session")
                }

                override fun onSessionDisconnected(session: BaseSession) {
                    Timber.d("Void onSessionDisconnected")
                }

            }, parameters)
    }

    /**
     * requireRequest throws IllegalStateException when no request is open, and that case does
     * nothing. Otherwise the open request's SshOptions is failed with the session-creation error.
     */
    private fun failConnectionFlowRequestIfOpened() {
        val requestHolder = ServiceLocator.getConnectionFlowConfig().getRequestHolder()
        val currentRequest = try {
            requestHolder.requireRequest()
        } catch (ignore: IllegalStateException) {
            null
        }

        currentRequest?.let { request ->
            //noinspection deprecation
            request.sshOptions.onFailed(
                TermiusApplication.getTermiusAppContext().getString(R.string.failed_on_create_terminal_session)
            )
        }
    }

    /**
     * Unlike disconnectTerminalSession, this removes the session right after disconnect() returns
     * rather than waiting for onDisconnect. An exec session under the same id is handled first,
     * whatever its disconnect state.
     */
    private fun forceDisconnectTerminalSession(sessionId: Int) {
        val service = SessionManager.getInstance().mSessionStorageService ?: return

        val execSession = service.execSessions.get(sessionId)
        if (execSession != null) {

            try {
                execSession.disconnect()
                removeTerminalSession(sessionId, true)
            } catch (e: Exception) {
                Timber.d(e)
                removeTerminalSession(sessionId, true)
            }

        } else {
            val terminalSession = service.mTerminalSessions.get(sessionId)
            if (terminalSession != null) {
                val session = terminalSession.baseSession
                // A session that is not yet disconnecting is disconnected and then removed,
                // whether or not disconnect() throws.
                if (session != null && !session.isDisconnectStarted) {
                    try {
                        session.disconnect()
                        removeTerminalSession(sessionId, true)
                    } catch (e: Exception) {
                        Timber.d(e)
                        removeTerminalSession(sessionId, true)
                    }
                } else {
                    // With no base session, or one already disconnecting, this does the cleanup of
                    // removeTerminalSession inline. disconnect() is called again when a base
                    // session exists.
                    val connection: ActiveConnection? = terminalSession.activeConnection
                    connection?.let {
                        service.mNotificationHelper?.removeConnectionNotification(it, sessionId)
                    }

                    session?.disconnect()
                    deleteTerminalSession(sessionId, true)

                    SharedStateHolder.getInstance().post(
                        SessionDisconnectedEvent(
                            SessionKind.Terminal,
                            sessionId
                        )
                    )
                }
            }
        }
    }

    /**
     * Decodes a JSON object of string values, so {"LANG":"C"} gives a one-entry map. Null or blank
     * input gives an empty map. kotlinx serialization errors extend IllegalArgumentException, so
     * bad JSON is logged and also gives an empty map.
     */
    private fun getEnvVariablesMap(properties: SshProperties): Map<String, String> {
        val envVariablesStr = properties.environmentVariables
        var envVariablesMap: Map<String, String> = HashMap()
        if (!envVariablesStr.isNullOrBlank()) {
            try {
                envVariablesMap = ServiceLocator.getJson()
                    .decodeFromString<Map<String, String>>(envVariablesStr)
            } catch (e: IllegalArgumentException) {
                ErrorLogger.e(e)
            }
        }
        return envVariablesMap
    }

    private fun isLocalOrSerialConnection(connection: ActiveConnection) =
        (connection.type === ConnectionType.local || connection.type === ConnectionType.serial)

    /**
     * Starts a full sync only when the connection has a host id, the host is stored and shared,
     * and the premium feature is available.
     */
    fun syncIfHostShared(connection: ActiveConnection) {
        val hostId = connection.hostId ?: return
        val host = ServiceContainer.getInstance().hostDBAdapter
            .getItemByLocalId(hostId) as HostDBModel?
        if (host != null && host.isShared && PremiumFeatures.isFeatureAvailable()) {
            ServiceContainer.getInstance().syncServiceHelper.startFullSync()
        }
    }

    /**
     * Force-disconnects every remote terminal session on the given network. Local, serial and mosh
     * sessions are kept. The notification, connections-changed call and history event follow even
     * when nothing matched. Exceptions are logged, not thrown.
     */
    fun closeAllRemoteTerminalSessions(network: String) {
        try {
            val service = SessionManager.getInstance().mSessionStorageService
            if (service == null || service.mTerminalSessions.size() == 0) {
                return
            }

            // Keys are copied first because forceDisconnectTerminalSession deletes from
            // mTerminalSessions. That would shift keyAt indices during a single pass.
            val sessionsCount = service.mTerminalSessions.size()
            val sessionKeys = IntArray(sessionsCount)
            for (i in 0 until sessionsCount) {
                sessionKeys[i] = service.mTerminalSessions.keyAt(i)
            }

            for (i in 0 until sessionsCount) {
                val sessionId = sessionKeys[i]
                val terminalSession = service.mTerminalSessions.get(sessionId)
                val activeConnection = terminalSession?.activeConnection
                val port = terminalSession?.baseSession
                // A session whose base session reports another network, or no base session, is
                // left connected.
                if (activeConnection != null &&
                    port?.network == network &&
                    !isLocalOrSerialConnection(activeConnection) &&
                    activeConnection.sshProperties?.isUseMosh != true
                ) {
                    forceDisconnectTerminalSession(sessionId)
                }
            }

            service.updateNotification(SyncState.NOTIFICATION_CONNECTION_CLOSED)
            notifyConnectionsChanged()

            SharedStateHolder.getInstance().post(HistoryUpdatedEvent())
        } catch (e: Exception) {
            ErrorLogger.e(e)
        }
    }

    /**
     * Entry point for opening a terminal. Prompt answers come back through resultListener, which
     * stores an updated ActiveConnection and calls this method again under the same id. Retry is
     * the exception, since it allocates a new id. Each call builds a fresh SshOptions and shows it
     * in the connection flow.
     */
    fun createTerminalSession(
        connection: Connection,
        parameters: ConnectionParameters,
        id: Int,
        onSessionCreatedListener: SessionCreatedListener,
        isOnlySnippet: Boolean
    ) {
        val resultListener = object : SshOptions.LibTermiusResultListener {
            // Marks the connection canceled, so the later onDisconnect fails the flow with the
            // cancel message. It then tells the listener with reason 0 and disconnects the
            // session.
            override fun onCancel() {
                val activeConnection = SessionManager.getInstance().getActiveConnection(id)
                activeConnection?.connectionStatus = ConnectionState.canceled

                onSessionCreatedListener.onSessionConnectFailed(0)
                disconnectTerminalSession(id)

                SharedStateHolder.getInstance().post(HistoryUpdatedEvent())
            }

            // A retry gets a new id from the session manager and starts again from the original
            // connection, not from any updated ActiveConnection.
            override fun onRetry(hostId: Int?) {
                val retryId =
                    SessionManager.getInstance().allocateNextTerminalSessionId(hostId, connection)
                createTerminalSession(
                    connection,
                    parameters,
                    retryId,
                    onSessionCreatedListener,
                    isOnlySnippet
                )
            }

            override fun onConnectionTypeSelected(
                type: ConnectionType,
                port: Int,
                useSSL: Boolean,
                moshServerCommand: String?
            ) {
                val service = SessionManager.getInstance().mSessionStorageService
                if (service == null) {
                    onCancel()
                    return
                } else {
                    // Wraps the original connection and applies the chosen type, port, SSL flag
                    // and mosh command. Storing it before re-entry makes lookups by this id see
                    // the new type.
                    val activeConnection = ActiveConnection(connection)
                    updateConnectionByType(activeConnection, type, port, useSSL, moshServerCommand)
                    service.updateActiveConnection(id, activeConnection)

                    createTerminalSession(
                        activeConnection,
                        parameters,
                        id,
                        onSessionCreatedListener,
                        isOnlySnippet
                    )
                }
            }

            override fun onSetPassphrase(passphrase: String) {
                val service = SessionManager.getInstance().mSessionStorageService
                if (service == null) {
                    onCancel()
                    return
                }

                // The passphrase is set on the SSH key of a cloneConnection() result, not on
                // connection itself. A connection without an SSH key is canceled instead.
                val activeConnection = ActiveConnection(connection.cloneConnection())
                val sshKey = activeConnection.safeSshProperties.sshKey
                if (sshKey != null) {
                    sshKey.passphrase = passphrase
                    service.updateActiveConnection(id, activeConnection)

                    createTerminalSession(
                        activeConnection,
                        parameters,
                        id,
                        onSessionCreatedListener,
                        isOnlySnippet
                    )
                } else {
                    onCancel()
                    return
                }
            }

            override fun onSetIdentity(identity: Identity) {
                val service = SessionManager.getInstance().mSessionStorageService
                if (service == null) {
                    onCancel()
                    return
                }
                // A cloned connection that already is an ActiveConnection is stored as is;
                // anything else is wrapped first.
                val clonedConnection = getClonedConnection(identity, connection)
                val activeConnection = clonedConnection as? ActiveConnection
                    ?: ActiveConnection(clonedConnection)
                service.updateActiveConnection(id, activeConnection)
                createTerminalSession(
                    activeConnection,
                    parameters,
                    id,
                    onSessionCreatedListener,
                    isOnlySnippet
                )
            }

            override fun onStartupSnippetVariablesChanged() {
                val service = SessionManager.getInstance().mSessionStorageService
                if (service == null) {
                    onCancel()
                    return
                }

                // Requires connection to be an ActiveConnection; the cast throws
                // ClassCastException otherwise.
                service.updateActiveConnection(id, connection as ActiveConnection)
                createTerminalSession(
                    connection,
                    parameters,
                    id,
                    onSessionCreatedListener,
                    isOnlySnippet
                )
            }

            override fun onChainConnected(hostId: Int?, chainedHostPort: Int) {
                val service = SessionManager.getInstance().mSessionStorageService
                if (service == null) {
                    onCancel()
                    return
                }
                val activeConnection = ActiveConnection(connection.cloneConnection()).apply {
                    safeSshProperties.hostChainSessionId = hostId
                    host = "127.0.0.1"
                    safeSshProperties.port = chainedHostPort
                    // set connection meta data for host chain case
                    metaHostAddress = connection.host
                    metaPort = connection.safeSshProperties.port.toString()
                }
                service.updateActiveConnection(id, activeConnection)
                createTerminalSession(
                    activeConnection,
                    parameters,
                    id,
                    onSessionCreatedListener,
                    isOnlySnippet
                )
            }
        }

        // Without a storage service nothing is created and no listener is called.
        val sessionStorage = SessionManager.getInstance().mSessionStorageService ?: return
        val terminalSessionCreator: SessionConfigFactory
        // Keep-alive settings come from the connection parameters. The options object lives for
        // this attempt only.
        val sshOptions = SshOptions(
            connection,
            resultListener,
            id,
            true
        ).apply {
            keepAliveInterval = parameters.keepAliveInterval
            keepAliveWantReply = parameters.keepAliveWantReply
        }
        // The connection flow screen shows the progress, the prompts and the result.
        NewConnectionFlowActivity.showRequest(InfoActivityRequest(sshOptions))

        // A connection without SSH settings (Telnet) gets none: they would make it ask ssh or telnet.
        if (!TermiusStorage.getInstance().hasProFeatures()) {
            connection.sshProperties?.isUseAgentForwarding = false
            connection.sshProperties?.proxy = null
        }

        // Each branch either returns after a prompt or a failure, or sets terminalSessionCreator
        // for the shared creation call at the end. Mosh is the exception: it returns after
        // starting its own flow.
        when (connection.type) {
            // A missing or none type prompts the user. The answer comes back through
            // onConnectionTypeSelected.
            ConnectionType.none, null -> {
                sshOptions.onPromptConnectionType()
                return
            }
            ConnectionType.local -> {
                // A local connection without properties runs /system/bin/sh.
                val props = connection.localProperties ?: LocalProperties("/system/bin/sh")
                // On the free plan, a startup snippet with variables stops the connection and
                // shows the restricted prompt instead.
                props.startupSnippet?.let { snippet ->
                    if (TermiusStorage.getInstance().isFreePlan() &&
                        checkIsStartupSnippetHasVariables(snippet)
                    ) {
                        sshOptions.onPromptStartupSnippetVariablesRestricted()
                        return
                    }
                }
                terminalSessionCreator = LocalTransportCreator(props.localPath)
            }
            ConnectionType.ssh -> {
                // An address that fails validation tells the listener with reason 0 and stops.
                if (!validateAddress(connection, sshOptions)) {
                    onSessionCreatedListener.onSessionConnectFailed(0)
                    return
                }
                val props = connection.safeSshProperties

                // Only pro accounts connecting a stored host that is not already part of a chain
                // are checked. A chain root with at least one host shows the chain prompt. The
                // chosen chain later comes back through onChainConnected.
                if (TermiusStorage.getInstance().hasProFeatures() && props.hostChainSessionId == null && connection.hostId != null) {
                    val chainRoot = chainsInteractor.findChainingHost(connection.hostId, false)
                    if (chainRoot != null && chainRoot.hostList.isNotEmpty()) {
                        sshOptions.onPromptHostChain(chainRoot)
                        return
                    }
                }

                if (!validateLibTermiusConnection(connection, sshOptions)) {
                    onSessionCreatedListener.onSessionConnectFailed(0)
                    return
                }

                // The proxy type is mapped to an integer code: socks gives 3, socks4 gives 2, and
                // http or no type gives 1.
                val proxyData: Proxy? = connection.safeSshProperties.proxy
                if (proxyData != null) {
                    ProxyOptions().also { proxyOptions ->
                        with(proxyOptions) {
                            host = proxyData.host
                            port = proxyData.port
                            // Without a proxy identity, the proxy options get no username or
                            // password.
                            proxyData.identity?.let {
                                username = it.username
                                password = it.password
                            }
                            type = when (proxyData.type) {
                                ProxyType.socks -> 3
                                ProxyType.socks4 -> 2
                                ProxyType.http, null -> 1
                            }
                        }
                        sshOptions.proxyOptions = proxyOptions
                    }
                }
                // Mosh skips the shell transport and hands the same SshOptions, including any
                // proxy options, to execStartMoshServer.
                if (props.isUseMosh) {
                    execStartMoshServer(connection, parameters, id, onSessionCreatedListener, sshOptions)
                    return
                }
                terminalSessionCreator = ShellTransportCreator(sshOptions).apply {
                    setEnvVariables(getEnvVariablesMap(props))
                    setCanGetOsType(parameters.canGetOsType)
                    setCanParseHistory(parameters.canParseHistory)
                    // The PTY is requested with the emulation type and the same columns and rows
                    // the terminal was created with.
                    setPtyOptions(
                        PtyOptions(
                            parameters.emulationType, parameters.columns, parameters.rows
                        )
                    )

                    // Only pro accounts pass environment variables to SshOptions and install agent
                    // options. For other accounts the variables still reach the transport through
                    // setEnvVariables above.
                    if (TermiusStorage.getInstance().hasProFeatures()) {
                        sshOptions.setEnvironmentVariables(getEnvVariablesMap(props))

                        // A null forwarding setting counts as off.
                        val useAgentForwarding = props.isUseAgentForwarding ?: false
                        val sshAgentStorage = sessionStorage.sshAgentStorage
                        // sshAgentStorage is asserted non-null, so a storage service without an
                        // agent store throws NullPointerException here.
                        setAgentOptions(object : AgentOptions(
                                useAgentForwarding,
                                sshAgentStorage!!
                        ) {
                            override fun onPrompt(request: SshAgentPromptRequest) {
                                // Every agent prompt is accepted without asking the user.
                                request.accept()
                            }

                            // When forwarding keys are wanted, the connection's SSH key is added
                            // to the agent store. Without a usable private key, only a non-empty
                            // public key of a key with a biometric alias is added. A usable
                            // private key is added with its newest certificate, if any, in place
                            // of the public key.
                            override fun onComplete(haveForwardingKeys: Boolean) {
                                if (haveForwardingKeys) {
                                    connection.safeSshProperties.sshKey?.let {
                                        // "Unusable" means an empty private key, or an encrypted
                                        // one whose stored passphrase does not decrypt it.
                                        if (it.privateKey.isNullOrEmpty() ||
                                            (Keygen.checkPrivateKeyEncrypted(it.privateKey) &&
                                                    !Keygen.checkPrivateKeyEncryptedWithPassword(it.privateKey, it.passphrase))) {
                                            if (it.publicKey.isNullOrEmpty()) {
                                                return
                                            }

                                            if (it.biometricAlias != null) {
                                                sessionStorage.sshAgentStorage.addKey(it.publicKey, null, null)
                                            }
                                        } else {
                                            // The most recently updated certificate of the key replaces its public key
                                            val cert = certificateDBAdapter.getCertificatesBySshKeyId(it.idInDatabase)
                                                .maxByOrNull { certificate -> certificate.updatedAtTime }
                                            val certString = cert?.material

                                            // PuTTY keys are converted first and added with a null
                                            // passphrase. Other keys are added with their stored
                                            // passphrase.
                                            if (Keygen.checkPrivateKeyIsPuttyKey(it.privateKey)) {
                                                val keyAfterConversion = Keygen.generateSshKeyFromPuttyKey(it.privateKey, it.passphrase, false)
                                                sessionStorage.sshAgentStorage.addKey(
                                                    if (certString.isNullOrEmpty()) keyAfterConversion.publicKey else certString,
                                                    keyAfterConversion.privateKey, null)
                                            } else {
                                                sessionStorage.sshAgentStorage.addKey(
                                                    if (certString.isNullOrEmpty()) it.publicKey else certString,
                                                    it.privateKey,
                                                    it.passphrase
                                                )
                                            }
                                        }
                                    }
                                }
                            }

                            // Signing requests from the agent are passed to SshOptions to handle.
                            override fun onSignRequest(request: SignRequest) {
                                sshOptions.onSignRequest(request)
                            }

                        })
                    }

                    // props.proxy may already have been cleared above for accounts without pro
                    // features.
                    setProxy(props.proxy)
                    // This check is skipped for snippet-only sessions. The return inside the
                    // inline apply leaves createTerminalSession, so no session is created after
                    // the prompt.
                    if (!isOnlySnippet &&
                        props.startupSnippet?.let { snippet ->
                            snippetVariablesInteractor.isRestricted(snippet) &&
                                    checkIsStartupSnippetHasVariables(snippet)
                        } == true
                    ) {
                        sshOptions.onPromptStartupSnippetVariablesRestricted()
                        return
                    }
                }
            }
            ConnectionType.serial -> {
                // A serial connection without serial properties throws out of
                // createTerminalSession before any session is created.
                val props = connection.serialProperties ?: throw IllegalArgumentException()
                terminalSessionCreator = SerialTransportCreator(props)
            }
            ConnectionType.telnet -> {
                val telnetProperties = connection.safeTelnetProperties
                val identity = telnetProperties.identity
                // An empty username or password is sent as null, and a missing port falls back to
                // 23.
                val username = if (identity != null && !TextUtils.isEmpty(identity.username)) {
                    identity.username
                } else {
                    null
                }
                val password = if (identity != null && !TextUtils.isEmpty(identity.password)) {
                    identity.password
                } else {
                    null
                }
                terminalSessionCreator = TelnetTransportCreator(
                    TelnetOptions(
                        username, password, connection.host,
                        telnetProperties.port?.toInt() ?: 23,
                        parameters.emulationType.lowercase(Locale.getDefault())
                    )
                )
            }
            // A host set up for both protocols asks which one to use, then continues through
            // onConnectionTypeSelected.
            ConnectionType.both_ssh_telnet -> {
                sshOptions.onPromptConnectionType()
                return
            }
        }

        // Reached by local, SSH shell, serial and Telnet connections once their branch has set
        // terminalSessionCreator.
        createSshShellTerminalSession(
            terminalSessionCreator,
            id,
            parameters,
            connection,
            sshOptions,
            onSessionCreatedListener,
            isOnlySnippet
        )
    }

    /**
     * Without a storage service, only an open connection flow request is failed. Any exception
     * while reading the sessions is logged, not thrown.
     */
    fun disconnectAllTerminalSessions() {
        try {
            val service = SessionManager.getInstance().mSessionStorageService
            if (service == null) {
                failConnectionFlowRequestIfOpened()
                return
            }

            if (service.mTerminalSessions.size() == 0) {
                return
            }

            // The session ids are only walked through; no session is disconnected here
            val ids = service.mTerminalSessions.keyIterator()
            while (ids.hasNext()) {
                ids.next()
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Disconnects every terminal session whose host id equals connection.id. Matches are collected
     * first, because disconnecting can delete entries from mTerminalSessions while it is indexed.
     */
    fun disconnectTerminalSession(connection: Connection) {
        val service = SessionManager.getInstance().mSessionStorageService ?: return

        val activeConnections: MutableList<ActiveConnection> =
            ArrayList(service.mTerminalSessions.size())

        for (i in 0 until service.mTerminalSessions.size()) {
            val sessionId = service.mTerminalSessions.keyAt(i)
            val activeConnection =
                service.mTerminalSessions.get(sessionId).activeConnection
            if (activeConnection != null && activeConnection.hostId != null) {
                val hostId = activeConnection.hostId
                val id = connection.id
                if (hostId != null && hostId.toLong() == id) {
                    activeConnections.add(activeConnection)
                }
            }
        }

        for (ac in activeConnections) {
            // A connection still connecting is marked canceled. Its onDisconnect then sets the
            // canceled flag and fails the flow with the cancel message.
            if (ac.connectionStatus === ConnectionState.connecting) {
                ac.connectionStatus = ConnectionState.canceled
            }
            // Active connections without an id are skipped.
            ac.id?.toInt()?.let {
                disconnectTerminalSession(it)
            }
        }

        service.updateNotification(SyncState.NOTIFICATION_CONNECTION_CLOSED)
    }

    /**
     * Builds a new list on each read from the sessions currently in mTerminalSessions. Sessions
     * without an active connection are left out, and the list is empty when there is no storage
     * service.
     */
    val activeTerminalConnection: MutableList<ActiveConnection>
        get() {
            val service = SessionManager.getInstance().mSessionStorageService
            val activeConnections: MutableList<ActiveConnection> =
                if (service != null) ArrayList(service.mTerminalSessions.size()) else mutableListOf()
            if (service != null) {
                for (i in 0 until service.mTerminalSessions.size()) {
                    val sessionId = service.mTerminalSessions.keyAt(i)
                    val terminalSession = service.mTerminalSessions.get(sessionId)
                    if (terminalSession.activeConnection != null) {
                        activeConnections.add(terminalSession.activeConnection)
                    }
                }
            }
            return activeConnections
        }

    /**
     * Returns a new list of the current session ids, or an empty list without a storage service.
     */
    val terminalSessionIds: MutableList<Int>
        get() {
            val service = SessionManager.getInstance().mSessionStorageService
            var activeConnections: MutableList<Int> = mutableListOf()
            if (service != null) {
                activeConnections = mutableListOf<Int>()
                for (i in 0 until service.mTerminalSessions.size()) {
                    activeConnections.add(service.mTerminalSessions.keyAt(i))
                }
            }
            return activeConnections
        }

    /**
     * Returns without doing anything when the id has no terminal session. Otherwise it removes the
     * notification, posts the disconnected event and then deletes the session from storage.
     */
    fun removeTerminalSession(sessionId: Int, needToClearNotification: Boolean) {
        val service = SessionManager.getInstance().mSessionStorageService ?: return

        val terminalSession = service.mTerminalSessions.get(sessionId) ?: return
        terminalSession.activeConnection?.let {
            service.mNotificationHelper?.removeConnectionNotification(it, sessionId)
        }

        SharedStateHolder.getInstance().post(
            SessionDisconnectedEvent(
                SessionKind.Terminal,
                sessionId
            )
        )

        deleteTerminalSession(sessionId, needToClearNotification)
    }

    /**
     * Graceful disconnect: when disconnect() starts cleanly, removal is left to the session's
     * onDisconnect callback. The session is removed here only when disconnect() throws, or when a
     * disconnect had already started. An exec session under the same id takes precedence over the
     * terminal session.
     */
    fun disconnectTerminalSession(sessionId: Int) {
        val service = SessionManager.getInstance().mSessionStorageService
        if (service == null) {
            failConnectionFlowRequestIfOpened()
            return
        }

        val execSession = service.execSessions.get(sessionId)
        if (execSession != null) {
            // An exec session not yet disconnecting is only asked to disconnect; it is removed
            // here only if that call throws.
            if (!execSession.isDisconnectStarted) {
                try {
                    execSession.disconnect()

                } catch (e: Exception) {
                    Timber.d(e)
                    removeTerminalSession(sessionId, true)
                }
            } else {
                // The exec session was already disconnecting, so cleanup happens now instead of
                // waiting for another callback.
                val terminalSession = service.mTerminalSessions.get(sessionId)
                val baseConnection = terminalSession?.activeConnection
                baseConnection?.let {
                    service.mNotificationHelper?.removeConnectionNotification(it, sessionId)
                }

                execSession.disconnect()
                deleteTerminalSession(sessionId, true)

                SharedStateHolder.getInstance().post(
                    SessionDisconnectedEvent(
                        SessionKind.Terminal,
                        sessionId
                    )
                )
            }
        } else {
            val terminalSession = service.mTerminalSessions.get(sessionId)
            if (terminalSession != null) {
                val terminalBaseSession = terminalSession.baseSession
                val baseConnection = terminalSession.activeConnection
                if (terminalBaseSession != null &&
                    !terminalBaseSession.isDisconnectStarted
                ) {
                    try {
                        terminalBaseSession.disconnect()

                    } catch (e: Exception) {
                        Timber.d(e)
                        removeTerminalSession(sessionId, true)
                    }
                } else {
                    // With no base session, or one already disconnecting, the notification is
                    // removed and the session deleted and announced directly.
                    baseConnection?.let {
                        service.mNotificationHelper?.removeConnectionNotification(it, sessionId)
                    }

                    terminalBaseSession?.disconnect()

                    deleteTerminalSession(sessionId, true)

                    SharedStateHolder.getInstance().post(
                        SessionDisconnectedEvent(
                            SessionKind.Terminal,
                            sessionId
                        )
                    )
                }
            }
        }
    }

    /**
     * No action is taken here; chain data is read synchronously in createTerminalSession.
     */
    override fun onChainFound(chainingHost: ChainingHost) {

    }

    override fun onChainDidNotSet() {

    }

    /**
     * Must be called before any connect, delete or disconnect path that logs, since those write to
     * this builder.
     */
    fun setSessionsRaceLogger(sessionsRaceLogger: StringBuilder) {
        this.sessionsRaceLogger = sessionsRaceLogger
    }
}
