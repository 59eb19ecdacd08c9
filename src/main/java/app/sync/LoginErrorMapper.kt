package app.sync

import app.crypto.EncryptionKeyCrypto
import io.grpc.Status
import unnamed.Responses

/**
 * Turns the login stream's error answers (an error code with the server's message, or a failed
 * stream) into the outcomes the sign-in screens tell apart. The callers hand it the crypto factory
 * of the personal key set; no mapping needs it yet.
 */
@Suppress("unused")
class LoginErrorMapper(private val cryptoFactory: EncryptionKeyCrypto.Factory) {

    sealed class LoginFailure {
        data class SecondFactorRequired(val message: String) : LoginFailure()
        data class SecondFactorError(val message: String) : LoginFailure()
        data class InvalidCredentials(val message: String) : LoginFailure()
        data class AuthBlocked(val seconds: Int?) : LoginFailure()
        data class AppOutdated(val message: String) : LoginFailure()
        data class UserScheduledToDelete(val message: String) : LoginFailure()
        data class LoginError(val message: String) : LoginFailure()
        data class KeyGenerationFail(val message: String) : LoginFailure()
        data object TeamSsoRequired : LoginFailure()
        data object ClientNotAgreeServerPublicData : LoginFailure()
        data object CannotInitializeClientSession : LoginFailure()
        data object NetworkError : LoginFailure()
        data object LoginFailed : LoginFailure()
        data object UnexpectedError : LoginFailure()
    }

    /** An error answer: [code] is the name of the stream's error code. */
    fun map(code: String, message: String): LoginFailure {
        val errorCode = Responses.ErrorCode.entries.firstOrNull { it.name == code }
        return when (errorCode) {
            Responses.ErrorCode.UNAUTHENTICATED,
            Responses.ErrorCode.INVALID_PROOF -> LoginFailure.InvalidCredentials(message)
            // Both ask for the account's one-time code: the sign-in screens open the code step on it.
            Responses.ErrorCode.OTP_TOKEN_REQUIRED,
            Responses.ErrorCode.OTP_TOKEN_ERROR -> LoginFailure.SecondFactorError(message)
            Responses.ErrorCode.THROTTLED -> LoginFailure.AuthBlocked(secondsIn(message))
            Responses.ErrorCode.APP_OUTDATED -> LoginFailure.AppOutdated(message)
            Responses.ErrorCode.DELETION_IS_SCHEDULED -> LoginFailure.UserScheduledToDelete(message)
            Responses.ErrorCode.TEAM_SSO_REQUIRED -> LoginFailure.TeamSsoRequired
            Responses.ErrorCode.INVALID_PUBLIC_DATA -> LoginFailure.ClientNotAgreeServerPublicData
            Responses.ErrorCode.INVALID_ARGUMENT,
            Responses.ErrorCode.NOT_MIGRATED,
            Responses.ErrorCode.LOGIN_APPROVE_REQUIRED,
            Responses.ErrorCode.LOGIN_BLOCKED_BY_USER,
            Responses.ErrorCode.INACTIVE_TRIAL,
            Responses.ErrorCode.TEAM_SSO_UNAVAILABLE_FOR_USER ->
                if (message.isBlank()) LoginFailure.UnexpectedError else LoginFailure.LoginError(message)
            else -> LoginFailure.UnexpectedError
        }
    }

    /** A stream that failed without an error answer: unreachable server or a broken stream. */
    fun map(status: Status): LoginFailure = when (status.code) {
        Status.Code.UNAVAILABLE, Status.Code.DEADLINE_EXCEEDED -> LoginFailure.NetworkError
        else -> LoginFailure.LoginFailed
    }

    private fun secondsIn(message: String): Int? =
        Regex("(\\d+) seconds?").find(message)?.groupValues?.get(1)?.toIntOrNull()
}
