package domain

import account.subscription.TrialSubscriptionRepository

/**
 * Asks the server for the account's individual trial and sorts the answer into what the offer
 * flow shows: granted, refused for this account, the service unavailable, or a network error.
 */
class TrialSubscriptionUseCase(
    private val repository: TrialSubscriptionRepository
) {
    sealed class Result {
        data object Success : Result()
        data object Declined : Result()
        data object Unavailable : Result()
        data object Error : Result()
    }

    suspend fun execute(): Result = when (repository.requestTrialSubscription()) {
        TrialSubscriptionRepository.TrialResult.Success -> Result.Success
        TrialSubscriptionRepository.TrialResult.RestrictedError -> Result.Declined
        TrialSubscriptionRepository.TrialResult.NetworkError -> Result.Error
        TrialSubscriptionRepository.TrialResult.UnknownError,
        is TrialSubscriptionRepository.TrialResult.Error -> Result.Unavailable
    }
}
