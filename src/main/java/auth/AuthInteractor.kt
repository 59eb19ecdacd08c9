package auth

import repository.S3Tree

/**
 * Signs in with a token from a single sign-on provider: the sync server says whether the token
 * belongs to an account (sign in) or to a new user (set the account up).
 */
class AuthInteractor(private val repository: S3Tree) {

    sealed class Result {
        data object Success : Result()
        data object Cancelled : Result()
        data class Error(val message: String) : Result()
        data object NeedsSetup : Result()
        data class Warning(val message: String) : Result()
    }

    suspend fun signInWithToken(token: String): Result =
        when (val answer = repository.detectAction(token)) {
            is S3Tree.Result.Action -> when (answer.action) {
                "login" -> Result.Success
                "signup" -> Result.NeedsSetup
                else -> Result.Error(answer.action)
            }
            is S3Tree.Result.InvalidToken -> answer.message?.let { Result.Error(it) } ?: Result.Cancelled
            is S3Tree.Result.Failed -> Result.Warning(answer.message)
        }
}
