/*
 * Pins the defaults of a freshly built FeatureFlags2: the three free-plan switches are off and the
 * snippets-packages switch is on.
 */
package app.hostmenu

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeatureFlags2Test {

    @Test
    fun freePlanSwitchesStayOffAndPackagesOn() {
        val flags = FeatureFlags2()
        assertFalse(flags.isFreeSftpEnabled)
        assertFalse(flags.isFreeSnippetsAndTabsEnabled)
        assertFalse(flags.isPurchaseDismissedEnabled)
        assertTrue(flags.isSnippetsPackagesEnabled)
    }
}
