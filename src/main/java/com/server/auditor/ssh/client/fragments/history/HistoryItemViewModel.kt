package com.server.auditor.ssh.client.fragments.history

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.history.ConnectionState
import app.hostmenu.DateParser
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.UsedHost
import com.server.auditor.ssh.client.models.connections.Connection

/**
 * What the connection details screen shows of one history entry or of the session started from
 * it: its name, state, error and how long ago it was made. The history keeps no session
 * length, so connectionTime is only set by whoever knows one.
 */
class HistoryItemViewModel : ViewModel() {

    val environmentVariable = MutableLiveData<String?>()
    val alias = MutableLiveData<CharSequence?>()
    val errorMessage = MutableLiveData<String?>()
    val status = MutableLiveData<String?>()
    val connectionTime = MutableLiveData<String?>()
    val relativeDate = MutableLiveData<String?>()

    /** A null connection (a session that is gone) leaves every value as it is. */
    fun update(context: Context, connection: Connection?) {
        connection ?: return
        alias.value = connection.alias.takeUnless { it.isNullOrBlank() } ?: connection.host
        when (connection) {
            is ActiveConnection -> {
                status.value = describe(context, connection.connectionStatus)
                errorMessage.value = connection.errorMessage
            }
            is UsedHost -> {
                status.value = context.getString(R.string.connection_state_closed)
                relativeDate.value = DateParser.format(connection.createdAt).toString()
            }
        }
    }

    private fun describe(context: Context, state: ConnectionState): String = context.getString(
        when (state) {
            ConnectionState.connecting -> R.string.connection_state_connecting
            ConnectionState.success -> R.string.connection_state_connected
            ConnectionState.failed -> R.string.connection_state_failed
            else -> R.string.connection_state_closed
        }
    )
}
