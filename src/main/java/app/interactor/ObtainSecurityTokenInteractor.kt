/*
 * Turns a password into a security-token request and translates the repository's answer into the
 * outcome type that callers branch on. obtainSecurityToken first checks that an API token is
 * present, then hands over to fetchToken. fetchToken picks the password bytes, encodes them, calls
 * SecurityTokenApiRepo.fetchToken and maps each result case to one outcome. Nothing is kept
 * between calls, so each call encodes and asks afresh.
 */
package app.interactor

import app.repository.SecurityTokenApiRepo
import app.repository.SecurityTokenApiRepo.SecurityTokenResult
import app.sync.keys.BytesToTextUtil

/**
 * Obtains a security token for the account password, or for the master password when only that
 * is at hand; the outcome names what went wrong in the words the callers show.
 */
class ObtainSecurityTokenInteractor(private val securityTokenApiRepo: SecurityTokenApiRepo) {

    /**
     * Most outcomes mirror one repository result. Unsupported comes only from a failed local
     * encoding. Failed and MinimalVersionError both come from a SecurityTokenFailure, told apart
     * by its code.
     */
    sealed class ObtainSecurityOutcome {
        data class ObtainSecuritySuccess(val token: String) : ObtainSecurityOutcome()
        data class ObtainSecurityInvalidPassword(val message: String) : ObtainSecurityOutcome()
        data object ObtainSecurityNetworkError : ObtainSecurityOutcome()
        data object ObtainSecurityMinimalVersionError : ObtainSecurityOutcome()
        data object ObtainSecurityBlocked : ObtainSecurityOutcome()
        data object ObtainSecurityFailed : ObtainSecurityOutcome()
        data class ObtainSecurityError(val message: String) : ObtainSecurityOutcome()
        data object ObtainSecurityMissing : ObtainSecurityOutcome()
        data object ObtainSecurityUnknown : ObtainSecurityOutcome()
        data object ObtainSecurityOther : ObtainSecurityOutcome()
        data object ObtainSecurityUnsupported : ObtainSecurityOutcome()
    }

    /**
     * The token for the password, asked with the signed-in device's API token; without one
     * (an empty token) nobody is signed in to ask.
     */
    suspend fun obtainSecurityToken(authPassword: ByteArray, apiToken: String): ObtainSecurityOutcome =
        if (apiToken.isEmpty()) ObtainSecurityOutcome.ObtainSecurityMissing else fetchToken(authPassword, null)

    /**
     * authPassword wins when both are given. msPassword is converted to bytes only when
     * authPassword is null.
     */
    suspend fun fetchToken(authPassword: ByteArray?, msPassword: String?): ObtainSecurityOutcome {
        // A null from encode ends the call here with ObtainSecurityUnsupported, before any request
        // is made.
        val hash = BytesToTextUtil.encode(authPassword ?: msPassword?.let { BytesToTextUtil.toBytes(it) })
            ?: return ObtainSecurityOutcome.ObtainSecurityUnsupported
        // Only the token and the server's messages are carried over. Blocked and Failure keep none
        // of their other fields.
        return when (val result = securityTokenApiRepo.fetchToken(hash)) {
            is SecurityTokenResult.SecurityTokenSuccess -> ObtainSecurityOutcome.ObtainSecuritySuccess(result.token)
            is SecurityTokenResult.SecurityTokenInvalidPassword -> ObtainSecurityOutcome.ObtainSecurityInvalidPassword(result.message)
            SecurityTokenResult.SecurityTokenNetworkError -> ObtainSecurityOutcome.ObtainSecurityNetworkError
            is SecurityTokenResult.SecurityTokenBlocked -> ObtainSecurityOutcome.ObtainSecurityBlocked
            is SecurityTokenResult.SecurityTokenFailure -> if (result.code == 490) {
                // Only a failure with code 490 lands here; a failure with code 500, for example,
                // falls to ObtainSecurityFailed below.
                ObtainSecurityOutcome.ObtainSecurityMinimalVersionError
            } else {
                ObtainSecurityOutcome.ObtainSecurityFailed
            }
            is SecurityTokenResult.SecurityTokenError -> ObtainSecurityOutcome.ObtainSecurityError(result.message)
            // Missing is also returned for an empty API token, so a caller sees the same outcome
            // for both causes.
            SecurityTokenResult.SecurityTokenMissing -> ObtainSecurityOutcome.ObtainSecurityMissing
            SecurityTokenResult.SecurityTokenUnknownFailure -> ObtainSecurityOutcome.ObtainSecurityUnknown
            SecurityTokenResult.SecurityTokenOther -> ObtainSecurityOutcome.ObtainSecurityOther
        }
    }
}
