/*
 * Runs a real SRP-6 server session with the parser's own parameters to obtain a valid server
 * public value B. It then checks that the parser refuses a zero public value, a wrong server proof
 * and empty input, leaving a distinct error code for each.
 */
package app.sync

import com.nimbusds.srp6.SRP6ServerSession
import com.nimbusds.srp6.SRP6VerifierGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import java.math.BigInteger

class LoginResponseParserTest {

    private val parser = LoginResponseParser()

    @Test
    fun badServerAnswersAreRefusedWithACode() {
        val generator = SRP6VerifierGenerator(LoginResponseParser.PARAMS)
        val salt = BigInteger(1, generator.generateRandomSalt())
        val server = SRP6ServerSession(LoginResponseParser.PARAMS)
        val b = server.step1("ada", salt, generator.generateVerifier(salt, "ada", "pw"))

        // Each case begins a fresh session, because the proof step works from the session started
        // here.
        parser.startSession("ada", "pw".toByteArray())
        assertNull(parser.computeProof(salt.toString(16), "0"))
        assertEquals(LoginResponseParser.ERROR_PUBLIC_DATA, parser.errorCode())

        parser.startSession("ada", "pw".toByteArray())
        // With a valid B the proof step goes through, so the failure that follows comes from the
        // bogus server proof alone.
        parser.computeProof(salt.toString(16), b.toString(16))
        assertFalse(parser.verifyServerProof("abc"))
        assertEquals(LoginResponseParser.ERROR_SERVER_PROOF, parser.errorCode())

        assertFalse(parser.verifySession("", "pw".toByteArray(), byteArrayOf(1)))
        assertEquals(LoginResponseParser.ERROR_INPUT, parser.errorCode())
    }
}
