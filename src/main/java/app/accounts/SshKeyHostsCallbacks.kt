package app.accounts

import app.sync2.TrialPromoShowedInteractor

/** The business vaults request-info screen's loading: the request goes to the sync server. */
class SshKeyHostsCallbacks(private val interactor: TrialPromoShowedInteractor) {

    suspend fun load(): Boolean = interactor.sendRequestInfo()
}
