/*
 * Checks that the codec writes key-value pairs as one JSON object, with a repeated key keeping its
 * last value, and reads them back in the same order. A null input or unparsable JSON reads as an
 * empty list.
 */
package app.accounts

import app.di.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonPairCodecTest {

    private val codec = JsonPairCodec(ServiceLocator.json)

    @Test
    fun environmentPairsSurviveTheRoundTripAndLaterKeysWin() {
        // "TERM" appears twice, first as vt100 and then as xterm. The output keeps a single TERM
        // entry with the later value, placed after LANG.
        val json = codec.toJson(listOf("LANG" to "C", "TERM" to "vt100", "TERM" to "xterm"))
        assertEquals("""{"LANG":"C","TERM":"xterm"}""", json)
        assertEquals(listOf("LANG" to "C", "TERM" to "xterm"), codec.fromJson(json))
    }

    @Test
    fun missingOrMalformedJsonGivesNoPairs() {
        assertTrue(codec.fromJson(null).isEmpty())
        assertTrue(codec.fromJson("[1, 2").isEmpty())
    }
}
