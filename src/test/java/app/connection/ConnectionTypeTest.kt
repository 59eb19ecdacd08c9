/*
 * Checks that getConnectionType matches names ignoring case ("SSH" gives ssh) and maps an unknown
 * name or null to none.
 */
package app.connection

import org.junit.Assert.assertEquals
import org.junit.Test

class ConnectionTypeTest {

    @Test
    fun namesMatchIgnoringCaseAndUnknownsAreNone() {
        assertEquals(ConnectionType.ssh, ConnectionType.getConnectionType("SSH"))
        assertEquals(ConnectionType.none, ConnectionType.getConnectionType("mosh"))
        assertEquals(ConnectionType.none, ConnectionType.getConnectionType(null))
    }
}
