package trialextension

import soldezo.TrialExtensionRepository

/**
 * The last step of the team trial extension request: asks the sync server to extend the team's
 * trial and tells how it went.
 */
class S3TreeNode(private val trialExtensionRepository: TrialExtensionRepository) {

    sealed class Result {
        /** The trial now runs until [date] (the server's ISO date). */
        data class Extended(val date: String) : Result()

        /** The server does not extend the trial again: the extension was already used. */
        data object Completed : Result()

        data class Failed(val message: String) : Result()

        /** No answer: no network, no signed-in client or an unexpected error. */
        data object Unavailable : Result()
    }

    suspend fun fetchTrialRequest(): Result =
        when (val result = trialExtensionRepository.requestTrialExtension()) {
            is TrialExtensionRepository.TrialExtensionResult.Success -> Result.Extended(result.validUntil)
            TrialExtensionRepository.TrialExtensionResult.NotAllowed -> Result.Completed
            is TrialExtensionRepository.TrialExtensionResult.Failed -> Result.Failed(result.message)
            TrialExtensionRepository.TrialExtensionResult.UnknownError,
            TrialExtensionRepository.TrialExtensionResult.NetworkError,
            is TrialExtensionRepository.TrialExtensionResult.Error -> Result.Unavailable
        }
}
