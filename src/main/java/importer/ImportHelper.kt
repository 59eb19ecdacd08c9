package importer

import app.sync2.QuickImportPromoSender
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * Runs the quick import from the desktop app: the server e-mails the account the link that
 * imports its hosts on the desktop. The promo's callbacks hear how it ended: a sent e-mail closes
 * the promo, a failure is shown as an error.
 */
class ImportHelper(
    private val quickImportPromoSender: QuickImportPromoSender,
    private val callbacks: Callbacks,
) {
    /** The quick-import promo's events. */
    interface Callbacks {
        fun onPromoItemClick(position: Int)
        fun onLearnMoreClicked()
        fun onSkipClicked()
        fun onCloseClicked()
        fun showError(errorMessage: String)
    }

    suspend fun runImport() {
        val context = TermiusApplication.getInstance()
        when (val result = quickImportPromoSender.sendQuickImportPromo()) {
            QuickImportPromoSender.PromoResult.Success -> callbacks.onCloseClicked()
            is QuickImportPromoSender.PromoResult.Failed -> callbacks.showError(result.message)
            is QuickImportPromoSender.PromoResult.ThrottlingError ->
                callbacks.showError(context.getString(R.string.desktop_promo_throttled, result.seconds))
            QuickImportPromoSender.PromoResult.NetworkError ->
                callbacks.showError(context.getString(R.string.desktop_promo_network_error))
            QuickImportPromoSender.PromoResult.UnknownError,
            is QuickImportPromoSender.PromoResult.Error ->
                callbacks.showError(context.getString(R.string.desktop_promo_unknown_error))
        }
    }
}
