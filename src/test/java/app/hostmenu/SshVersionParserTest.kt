/*
 * Checks that SshVersionParser reads a major.minor number from banners that begin with OpenSSH,
 * including a Windows build. It returns null for other servers and when OpenSSH is not at the
 * start.
 */
package app.hostmenu

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SshVersionParserTest {

    private val parser = SshVersionParser.Companion

    @Test
    fun readsMajorMinorOfOpenSshBanners() {
        // The delta of 0.0 demands an exact double. The "p1" suffix and the distro text are
        // dropped.
        assertEquals(8.9, parser.parseOpenSshVersion("OpenSSH_8.9p1 Ubuntu-3ubuntu0.6")!!, 0.0)
        assertEquals(9.5, parser.parseOpenSshVersion("OpenSSH_for_Windows_9.5")!!, 0.0)
    }

    @Test
    fun otherServersHaveNoVersion() {
        assertNull(parser.parseOpenSshVersion("dropbear_2022.83"))
        assertNull(parser.parseOpenSshVersion("Cisco OpenSSH_8.9"))
    }
}
