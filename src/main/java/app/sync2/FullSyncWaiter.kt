package app.sync2

import android.os.Build
import android.os.Bundle
import com.server.auditor.ssh.client.interactors.HistorySyncProcessInteractor
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.random.Random

/**
 * Turns the callback-based full sync into a suspending call that resumes once with a
 * FullSyncResult.
 */
class FullSyncWaiter(private val syncServiceHelper: SyncServiceHelper) {
    sealed class FullSyncResult {
        /**
         * The full sync request succeeded; historyResultCode carries the history sync result code.
         */
        data class Success(
            val historyResultCode: HistorySyncProcessInteractor.HistorySyncProcessResultCode?
        ) : FullSyncResult()

        /**
         * A Network error occurred while making a fullSync request
         */
        data object NetworkError : FullSyncResult()
        /**
         * Not enough permissions for the sync call.
         */
        data object NotPermitted : FullSyncResult()
        /**
         * Unknown error occurred while making a fullSync request.
         */
        data object FailedUnknown : FullSyncResult()
        /**
         * Error occurred while making a fullSync request.
         */
        data class Failed(private val code: Int) : FullSyncResult()
    }

    /**
     * Holds the code of the most recent awaitFullSync call; each receiver ignores callbacks
     * carrying a code other than the one of its own call.
     */
    private var requestCode = 0

    private fun addListener(receiver: SyncCallbackResultReceiver) {
        syncServiceHelper.addListener(receiver)
    }

    private fun removeListener(receiver: SyncCallbackResultReceiver) {
        syncServiceHelper.removeListener(receiver)
    }

    suspend fun awaitFullSync(): FullSyncResult = suspendCancellableCoroutine { cont ->
        val ownRequestCode = Random.nextInt()
        val receiver = object : SyncCallbackResultReceiver {
            override fun onServiceCallback(resultCode: Int, resultData: Bundle?) {
                // Callbacks without data, or for actions other than full or first sync, are
                // skipped and the receiver stays registered.
                if (resultData == null) return
                val action = resultData.getString("bundle_action")
                if (action != "action_full_sync" && action != "action_first_sync") return
                // Only the callback of the sync started by this request is handled
                val requestCode = resultData.getInt("full_sync_request_code")
                if (requestCode != ownRequestCode) return
                // The receiver is removed before resuming, so the continuation is resumed at most
                // once.
                removeListener(this)
                // Both 200 and 201 count as success.
                if (resultCode in 200..201) {
                    val parcelableExtra =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) resultData.getParcelable(
                            "HISTORY_SYNC_RESULT_CODE",
                            HistorySyncProcessInteractor.HistorySyncProcessResultCode::class.java
                        ) else resultData.getParcelable<HistorySyncProcessInteractor.HistorySyncProcessResultCode>(
                            "HISTORY_SYNC_RESULT_CODE"
                        )
                    cont.resume(FullSyncResult.Success(parcelableExtra))
                } else {
                    when (resultCode) {
                        0 -> cont.resume(FullSyncResult.FailedUnknown)
                        -1 -> cont.resume(
                            FullSyncResult.NetworkError
                        )

                        403 -> cont.resume(FullSyncResult.NotPermitted)
                        else -> cont.resume(FullSyncResult.Failed(resultCode))
                    }
                }
            }
        }
        // The listener is registered and the request code set before the sync starts, so a
        // callback that arrives immediately is still matched.
        addListener(receiver)
        requestCode = ownRequestCode
        syncServiceHelper.startFullSync("full_sync_request_code", ownRequestCode)
        // On cancellation the receiver is unregistered so it does not stay attached to the helper.
        cont.invokeOnCancellation {
            removeListener(receiver)
        }
    }

    companion object
}
