/*
 * Checks that the proxy address validator accepts host names, IPv4 addresses and IPv6 addresses. A
 * blank input gets the required-field message, and every other malformed form gets the
 * incorrect-format message.
 */
package app.accounts

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.help.UiText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProxyAddressValidatorTest {

    private val validator = ProxyAddressValidator()

    @Test
    fun hostNamesAndAddressesAreAccepted() {
        listOf("proxy.example.com", "localhost", "127.0.0.1", "::1").forEach {
            // Passing the input as the assertion message names the entry that failed.
            assertTrue(it, validator.validate(it).isValid)
        }
    }

    @Test
    fun blankAndMalformedAddressesGetTheirMessages() {
        // An input of spaces only counts as blank, not as malformed.
        assertEquals(UiText.StringResource(R.string.required_field), validator.validate("  ").errorMessage)
        // The cases are a space inside the name, a leading hyphen, an octet above 255, an
        // underscore, and a port suffix. Each one is rejected with the same format message.
        listOf("bad host", "-proxy.example.com", "300.1.1.1", "proxy_1", "10.0.0.1:3128").forEach {
            val result = validator.validate(it)
            assertFalse(it, result.isValid)
            assertEquals(UiText.StringResource(R.string.error_incorrect_format), result.errorMessage)
        }
    }
}
