/*
 * Reads the stored last deleted-item id, sends it with a request to clear history connections, and
 * maps the clearer's result onto ClearResult case by case, with three failure kinds merged into
 * Failed. Callers therefore handle only ClearResult, not the clearer's own result type.
 */
package app.accounts

import app.sync2.HistoryConnectionsClearer
import kotlinx.coroutines.coroutineScope

class ClearHistoryConnectionsUseCase(
    private val clearHistoryConnectionsApiRepository: HistoryConnectionsClearer,
    private val historyDeletedItemLastIdInteractor: DeletedItemStore,
) {

    sealed class ClearResult {
        /**
         * Carries the ids the clearer reported as deleted and its returned last id, which may be
         * null.
         */
        data class Success(
            val deleteHistoryConnectionIds: List<Long>,
            val deletedItemLastId: Long?
        ) : ClearResult()
        data class NotPermitted(val errorMessage: String?) : ClearResult()
        data class Throttled(val seconds: Int) : ClearResult()
        data class Error(val exception: Exception) : ClearResult()
        data object Failed : ClearResult()
        data class Unauthenticated(val errorMessage: String?) : ClearResult()
    }

    /**
     * The id is read before the request, so the request carries the value stored at call time;
     * this method does not write the returned deletedItemLastId back to the store, leaving that to
     * the caller.
     */
    suspend fun clearHistoryConnections(): ClearResult = coroutineScope {
        val deletedItemLastId = historyDeletedItemLastIdInteractor.getDeletedItemLastId()
        when (val result = clearHistoryConnectionsApiRepository.clearHistoryConnections(deletedItemLastId)) {
            is HistoryConnectionsClearer.Result.Success -> ClearResult.Success(result.deleteHistoryConnectionIds, result.deletedItemLastId)
            is HistoryConnectionsClearer.Result.Failed -> ClearResult.Failed
            // UnknownError, NetworkError and Failed all collapse into the single payload-free Failed
            // case, so callers cannot tell them apart; add a new ClearResult case before mapping
            // one separately.
            HistoryConnectionsClearer.Result.UnknownError -> ClearResult.Failed
            HistoryConnectionsClearer.Result.NetworkError -> ClearResult.Failed
            is HistoryConnectionsClearer.Result.UnauthenticatedError -> ClearResult.Unauthenticated(result.error)
            is HistoryConnectionsClearer.Result.ThrottledError -> ClearResult.Throttled(result.seconds)
            is HistoryConnectionsClearer.Result.Error -> ClearResult.Error(result.exception)
            is HistoryConnectionsClearer.Result.NotPermitted -> ClearResult.NotPermitted(result.errorMessage)
        }
    }

}
