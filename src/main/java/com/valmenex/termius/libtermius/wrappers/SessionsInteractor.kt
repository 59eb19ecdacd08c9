package com.valmenex.termius.libtermius.wrappers

/**
 * Closes the user's open terminal sessions, as the account wipe does before the data they use is
 * removed.
 */
class SessionsInteractor(private val sessionManager: SessionManager) {

    fun closeAll() {
        for (id in sessionManager.terminalSessionIds) {
            sessionManager.getTerminalSession(id)?.disconnect()
        }
    }
}
