package app.sync.keys

/** The outcome of a key request to the sync server: its HTTP status and, on success, the body. */
sealed class ApiResult {
    abstract val code: Int
}

data class SuccessResult(override val code: Int, val body: Any?) : ApiResult()

data class ErrorResult(override val code: Int) : ApiResult()

/** The server refused the API key (HTTP 401). */
class UnauthorizedException(message: String) : Exception(message)
