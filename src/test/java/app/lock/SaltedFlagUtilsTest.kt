/*
 * Checks that a flag saved with saltFlag reads back under the same salt whatever default is given,
 * and that text under another salt, or text cut short, yields the default.
 */
package app.lock

import org.junit.Assert.assertEquals
import org.junit.Test

class SaltedFlagUtilsTest {

    @Test
    fun savedFlagReadsBackUnderItsSalt() {
        assertEquals(true, SaltedFlagUtils.matchesSaltedFlag(SaltedFlagUtils.saltFlag(true, "ab"), "ab", false))
        assertEquals(false, SaltedFlagUtils.matchesSaltedFlag(SaltedFlagUtils.saltFlag(false, "ab"), "ab", true))
    }

    @Test
    fun otherSaltOrShortTextGivesTheDefault() {
        assertEquals(true, SaltedFlagUtils.matchesSaltedFlag("cdfalse", "ab", true))
        assertEquals(true, SaltedFlagUtils.matchesSaltedFlag("abtr", "ab", true))
    }
}
