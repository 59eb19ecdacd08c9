package connectionhistory

import app.connection.ConnectionType
import app.db.lastconnection.LastConnectionDbModel
import com.server.auditor.ssh.client.models.ActiveConnection

/** The history row of a connection attempt. */
object LastConnectionEntity {
    private const val STATUS_PENDING = 1

    /**
     * The row of the attempt: the row written for it earlier is updated (its id is kept), else a
     * new one is added. It waits, pending, to be sent to the server.
     */
    @JvmStatic
    fun fromActiveConnection(connection: ActiveConnection): LastConnectionDbModel {
        val properties = if (connection.type == ConnectionType.telnet) {
            connection.safeTelnetProperties
        } else {
            connection.sshProperties ?: connection.telnetProperties
        }
        val now = System.currentTimeMillis()
        return LastConnectionDbModel(
            id = connection.lastConnectionId ?: 0L,
            hostLocalId = connection.hostId,
            alias = connection.alias,
            host = connection.host,
            type = connection.type.name,
            osModelType = connection.osModelType,
            port = properties?.port,
            username = properties?.identity?.username,
            timestamp = now,
            createdAt = now,
            status = STATUS_PENDING
        )
    }
}
