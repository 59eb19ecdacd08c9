package com.server.auditor.ssh.client.interactors

import android.os.Parcelable
import app.sync2.HistoryRepository
import kotlinx.parcelize.Parcelize

/**
 * The connection-history step of a full sync: asks the server for the history and sums the answer
 * up as a [HistorySyncProcessResultCode], which the sync hands its listeners in the result bundle.
 */
class HistorySyncProcessInteractor(private val historyRepository: HistoryRepository) {

    sealed class HistorySyncProcessResultCode : Parcelable {
        @Parcelize
        data object Success : HistorySyncProcessResultCode()

        @Parcelize
        data object NetworkError : HistorySyncProcessResultCode()

        /** The server answered with [code] (0 when no request could be made). */
        @Parcelize
        data class Failed(val code: Int) : HistorySyncProcessResultCode()
    }

    suspend fun process(): HistorySyncProcessResultCode =
        when (val result = historyRepository.fetchHistoryConnections(null, null)) {
            is HistoryRepository.HistoryResult.Success -> HistorySyncProcessResultCode.Success
            is HistoryRepository.HistoryResult.NetworkError -> HistorySyncProcessResultCode.NetworkError
            is HistoryRepository.HistoryResult.UnauthenticatedError -> HistorySyncProcessResultCode.Failed(result.responseCode)
            is HistoryRepository.HistoryResult.ThrottledError -> HistorySyncProcessResultCode.Failed(result.responseCode)
            is HistoryRepository.HistoryResult.Error -> HistorySyncProcessResultCode.Failed(result.responseCode)
            is HistoryRepository.HistoryResult.UnknownError -> HistorySyncProcessResultCode.Failed(result.responseCode)
            is HistoryRepository.HistoryResult.UnexpectedError -> HistorySyncProcessResultCode.Failed(result.responseCode)
            is HistoryRepository.HistoryResult.Failed -> HistorySyncProcessResultCode.Failed(result.responseCode)
        }
}
