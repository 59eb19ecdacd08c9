package app.hostmenu

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarketLinksTest {

    @Test
    fun marketUrlNamesTheInstalledPackage() {
        val url = MarketLinks.getMarketUrl(RuntimeEnvironment.getApplication())
        assertEquals("market://details?id=com.server.auditor.ssh.client", url)
    }
}
