package app.sync

import app.sync.keys.BytesToTextUtil
import com.nimbusds.srp6.SRP6ClientSession
import com.nimbusds.srp6.SRP6CryptoParams
import com.nimbusds.srp6.SRP6Exception
import com.nimbusds.srp6.SRP6VerifierGenerator
import java.math.BigInteger
import java.security.SecureRandom

/**
 * The app's side of an SRP-6a session (RFC 5054 2048-bit group, SHA-256): reads the server's
 * public value and salt, answers with the client's public value and proof, then checks the
 * server's proof. Numbers travel as hex strings. A failed step leaves its code and message. The
 * SRP password is the password's SHA-256 (hex), the form the server takes passwords in.
 */
class LoginResponseParser {

    private var session: SRP6ClientSession? = null
    /** The verifier (hex) of the identity, password and salt verifySession started with. */
    private var sessionVerifier: String? = null
    private var lastErrorCode = 0
    private var lastErrorMessage = ""

    /**
     * The id the server files the session's new SRP record under: the verifier of the session that
     * verifySession started (the password migration sends it as its verifier); a random id when
     * none was started.
     */
    fun generateSessionId(): String {
        sessionVerifier?.let { return it }
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /** Starts the session of [sessionId] (the SRP identity) with the password and salt; false (and an error) if one is empty. */
    fun verifySession(sessionId: String, password: ByteArray, salt: ByteArray): Boolean {
        if (sessionId.isEmpty() || password.isEmpty() || salt.isEmpty()) {
            return fail(ERROR_INPUT, "Session, password and salt are required")
        }
        startSession(sessionId, password)
        sessionVerifier = createVerifier(salt.joinToString("") { "%02x".format(it) }, sessionId, password)
        return true
    }

    fun startSession(identifier: String, password: ByteArray) {
        clearSession()
        session = SRP6ClientSession().apply { step1(identifier, BytesToTextUtil.hexToSha256(password)) }
    }

    /** The client's public value A and proof M1 for the server's salt and public value B, or null. */
    fun computeProof(saltHex: String, serverPublicHex: String): Pair<String, String>? {
        val current = session ?: return null.also { fail(ERROR_STATE, "No SRP session") }
        return try {
            val credentials = current.step2(PARAMS, BigInteger(saltHex, 16), BigInteger(serverPublicHex, 16))
            credentials.A.toString(16) to credentials.M1.toString(16)
        } catch (e: SRP6Exception) {
            fail(ERROR_PUBLIC_DATA, e.message ?: "Bad server public value")
            null
        } catch (e: NumberFormatException) {
            fail(ERROR_PUBLIC_DATA, "Malformed server public value")
            null
        }
    }

    /** True when the server's proof M2 shows it knows the password verifier. */
    fun verifyServerProof(proofHex: String): Boolean {
        val current = session ?: return fail(ERROR_STATE, "No SRP session")
        return try {
            current.step3(BigInteger(proofHex, 16))
            true
        } catch (e: SRP6Exception) {
            fail(ERROR_SERVER_PROOF, e.message ?: "Bad server proof")
        } catch (e: NumberFormatException) {
            fail(ERROR_SERVER_PROOF, "Malformed server proof")
        }
    }

    /** The password verifier that sign-up sends for the server's salt and SRP identity (hex). */
    fun createVerifier(saltHex: String, identifier: String, password: ByteArray): String =
        SRP6VerifierGenerator(PARAMS)
            .generateVerifier(BigInteger(saltHex, 16), identifier, BytesToTextUtil.hexToSha256(password))
            .toString(16)

    fun errorCode(): Int = lastErrorCode

    fun errorMessage(): String = lastErrorMessage

    fun clearSession() {
        session = null
        sessionVerifier = null
        lastErrorCode = 0
        lastErrorMessage = ""
    }

    private fun fail(code: Int, message: String): Boolean {
        lastErrorCode = code
        lastErrorMessage = message
        return false
    }

    companion object {
        val PARAMS: SRP6CryptoParams = SRP6CryptoParams.getInstance(2048, "SHA-256")
        const val ERROR_INPUT = 1
        const val ERROR_STATE = 2
        const val ERROR_PUBLIC_DATA = 3
        const val ERROR_SERVER_PROOF = 4
    }
}
