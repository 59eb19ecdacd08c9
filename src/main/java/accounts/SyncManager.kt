package accounts

import app.sync2.PromoEmailSender
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * Runs the sync that the desktop promo starts: the server sends the account the Backup & Sync
 * desktop e-mail. The listener hears that it started, that it runs, and how it ended.
 */
class SyncManager(
    private val promoEmailSender: PromoEmailSender,
    private val listener: Listener,
) {
    interface Listener {
        fun onSyncStarted()
        fun onSyncRunning()
        fun onSyncProgress(percent: Int)
        fun onSyncFinished()
        fun onSyncError(errorMessage: String)
    }

    suspend fun startSync() {
        listener.onSyncStarted()
        listener.onSyncRunning()
        val context = TermiusApplication.getInstance()
        when (val result = promoEmailSender.sendPromoEmail()) {
            PromoEmailSender.SendResult.Success -> {
                listener.onSyncProgress(100)
                listener.onSyncFinished()
            }
            is PromoEmailSender.SendResult.Failed -> listener.onSyncError(result.message)
            is PromoEmailSender.SendResult.ThrottlingError ->
                listener.onSyncError(context.getString(R.string.desktop_promo_throttled, result.seconds))
            PromoEmailSender.SendResult.NetworkError ->
                listener.onSyncError(context.getString(R.string.desktop_promo_network_error))
            PromoEmailSender.SendResult.UnknownError,
            is PromoEmailSender.SendResult.Error ->
                listener.onSyncError(context.getString(R.string.desktop_promo_unknown_error))
        }
    }
}
