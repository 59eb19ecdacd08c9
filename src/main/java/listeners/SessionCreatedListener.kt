package listeners

import com.valmenex.terminal.sessions.common.base.BaseSession

/** Hears how a session that was asked for ends up: connected, failed or later disconnected. */
interface SessionCreatedListener {
    fun onSessionConnected(session: BaseSession)

    fun onSessionConnectFailed(reason: Int)

    fun onSessionDisconnected(session: BaseSession)
}
