/*
 * Table-style checks of LoginErrorMapper. Server error codes with their messages map to login
 * failures, and gRPC stream statuses map either to a network error or to a generic login failure.
 */
package app.sync

import app.crypto.EncryptionKeyCrypto
import app.sync.LoginErrorMapper.LoginFailure
import io.grpc.Status
import org.junit.Assert.assertEquals
import org.junit.Test

class LoginErrorMapperTest {

    private val mapper = LoginErrorMapper(EncryptionKeyCrypto.Factory())

    @Test
    fun errorAnswersMapToTheirOutcomes() {
        assertEquals(LoginFailure.InvalidCredentials("bad"), mapper.map("INVALID_PROOF", "bad"))
        assertEquals(LoginFailure.SecondFactorError("code"), mapper.map("OTP_TOKEN_REQUIRED", "code"))
        assertEquals(LoginFailure.SecondFactorError("wrong"), mapper.map("OTP_TOKEN_ERROR", "wrong"))
        // The wait in seconds is parsed out of the message when it contains one. Otherwise
        // AuthBlocked carries null.
        assertEquals(
            LoginFailure.AuthBlocked(42),
            mapper.map("THROTTLED", "Too many failed login attempts. Try again in 42 seconds."),
        )
        assertEquals(LoginFailure.AuthBlocked(null), mapper.map("THROTTLED", "Slow down."))
        assertEquals(LoginFailure.AppOutdated("update"), mapper.map("APP_OUTDATED", "update"))
        // LOGIN_APPROVE_REQUIRED becomes a plain LoginError that keeps the message.
        assertEquals(LoginFailure.LoginError("approve"), mapper.map("LOGIN_APPROVE_REQUIRED", "approve"))
        // A blocked-by-user code and an unrecognised code both give UnexpectedError, whatever the
        // message says.
        assertEquals(LoginFailure.UnexpectedError, mapper.map("LOGIN_BLOCKED_BY_USER", " "))
        assertEquals(LoginFailure.UnexpectedError, mapper.map("SOMETHING_NEW", "?"))
    }

    @Test
    fun failedStreamsAreNetworkErrorsOnlyWhenUnreachable() {
        // Only UNAVAILABLE counts as a network error here; INTERNAL becomes LoginFailed.
        assertEquals(LoginFailure.NetworkError, mapper.map(Status.UNAVAILABLE))
        assertEquals(LoginFailure.LoginFailed, mapper.map(Status.INTERNAL))
    }
}
