package app.account

import app.interactor.ObtainSecurityTokenInteractor
import app.interactor.ObtainSecurityTokenInteractor.ObtainSecurityOutcome
import app.repository.SecurityTokenApiRepo
import app.repository.SecurityTokenApiRepo.SecurityTokenResult
import app.sync.keys.BytesToTextUtil
import com.server.auditor.ssh.client.app.TermiusStorage

class SecurityTokenController(
    private val securityTokenApiRepository: SecurityTokenApiRepo,
    private val obtainSecurityTokenInteractor: ObtainSecurityTokenInteractor,
    private val termiusStorage: TermiusStorage,
    private val callback: SecurityTokenCallback,
) {

    /**
     * Picks one of two token flows based on a storage flag. Each path reports exactly one callback
     * per call.
     */
    suspend fun requestSecurityToken(authPassword: ByteArray?, msPassword: String?) {
        // The interactor flow takes the raw password bytes and msPassword. The else branch hashes
        // the bytes itself and ignores msPassword.
        if (termiusStorage.isObtainSecurityTokenEnabled()) {
            when (val obtainSecurityResult =
                obtainSecurityTokenInteractor.fetchToken(authPassword, msPassword)) {
                is ObtainSecurityOutcome.ObtainSecuritySuccess -> callback.onSecurityTokenSuccess()
                is ObtainSecurityOutcome.ObtainSecurityInvalidPassword -> callback.onSecurityTokenInvalidPassword(
                    obtainSecurityResult.message
                )
                ObtainSecurityOutcome.ObtainSecurityNetworkError -> callback.onSecurityTokenNetworkError()
                ObtainSecurityOutcome.ObtainSecurityMinimalVersionError -> callback.onSecurityTokenMinimalVersionError()
                // This flow carries no remaining time, so the blocked callback gets null instead
                // of a seconds count.
                ObtainSecurityOutcome.ObtainSecurityBlocked -> callback.onSecurityTokenIsBlocked(
                    null
                )
                // Several distinct outcomes all map to the generic failure callback, so the UI
                // cannot tell them apart.
                ObtainSecurityOutcome.ObtainSecurityFailed -> callback.onSecurityTokenFailed()
                is ObtainSecurityOutcome.ObtainSecurityError -> callback.onSecurityTokenFailed()
                ObtainSecurityOutcome.ObtainSecurityMissing -> callback.onSecurityTokenFailed()
                ObtainSecurityOutcome.ObtainSecurityUnknown -> callback.onSecurityTokenFailed()
                ObtainSecurityOutcome.ObtainSecurityOther -> callback.onSecurityTokenFailed()
                ObtainSecurityOutcome.ObtainSecurityUnsupported -> callback.onSecurityTokenFailed()
            }
        } else {
            // Turns the password bytes into text before they are sent to the repository.
            val authPasswordHash = BytesToTextUtil.encode(authPassword)
            // The !! throws NullPointerException if encode returned null, so a null or unencodable
            // password fails here.
            when (val securityTokenResult = securityTokenApiRepository.fetchToken(authPasswordHash!!)) {
                is SecurityTokenResult.SecurityTokenSuccess -> callback.onSecurityTokenSuccess()
                is SecurityTokenResult.SecurityTokenInvalidPassword -> callback.onSecurityTokenInvalidPassword(
                    securityTokenResult.message
                )
                SecurityTokenResult.SecurityTokenNetworkError -> callback.onSecurityTokenNetworkError()
                is SecurityTokenResult.SecurityTokenBlocked -> callback.onSecurityTokenIsBlocked(
                    securityTokenResult.seconds
                )
                SecurityTokenResult.SecurityTokenUnknownFailure -> callback.onSecurityTokenFailed()
                is SecurityTokenResult.SecurityTokenFailure -> callback.onSecurityTokenFailed()
                is SecurityTokenResult.SecurityTokenError -> callback.onSecurityTokenFailed()
                SecurityTokenResult.SecurityTokenMissing -> callback.onSecurityTokenFailed()
                SecurityTokenResult.SecurityTokenOther -> callback.onSecurityTokenFailed()
            }
        }
    }

    /**
     * The controller calls back exactly one of these methods for each request.
     */
    interface SecurityTokenCallback {
        fun onSecurityTokenSuccess()
        fun onSecurityTokenIsBlocked(remainingSeconds: Int?)
        fun onSecurityTokenInvalidPassword(message: String)
        fun onSecurityTokenNetworkError()
        fun onSecurityTokenMinimalVersionError()
        fun onSecurityTokenFailed()
    }
}
