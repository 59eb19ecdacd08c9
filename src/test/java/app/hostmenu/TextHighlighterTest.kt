/*
 * Checks that TextHighlighter highlights a search term without regard to case.
 */
package app.hostmenu

import android.text.style.CharacterStyle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextHighlighterTest {

    @Test
    fun searchTermIsSpannedWhateverItsCase() {
        // "Ubuntu" starts at index 5 and spans six characters, so the single span must run from 5
        // to an exclusive end of 11.
        val text = TextHighlighter.companion.highlight("prod Ubuntu server", "ubuntu", 1, 2)
        val span = text.getSpans(0, text.length, CharacterStyle::class.java).single()
        assertEquals(5, text.getSpanStart(span))
        assertEquals(11, text.getSpanEnd(span))
    }
}
