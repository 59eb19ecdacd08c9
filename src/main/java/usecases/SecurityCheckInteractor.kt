package usecases

import app.sync2.PlayIntegrityNonceFetcher

/** Asks the sync server for a nonce that a Play Integrity token must carry. */
class SecurityCheckInteractor(
    private val regenPlayIntegrityNonceRepository: PlayIntegrityNonceFetcher,
) {

    sealed class Result {
        data class Success(val nonce: String) : Result()
        data object Failure : Result()
    }

    suspend fun requestNonce(): Result =
        when (val result = regenPlayIntegrityNonceRepository.fetchNonce()) {
            is PlayIntegrityNonceFetcher.Result.Success -> Result.Success(result.playIntegrityNonce)
            else -> Result.Failure
        }
}
