/*
 * Offers a choice of two-factor providers and reports which one is picked. On first attach, the
 * presenter asks the analytics instance to load the selected provider and then shows the initial
 * state. showProviders builds a fixed two-entry list for the view. A selection saves the id before
 * forwarding it to the view together with the action string given at construction.
 */
package com.server.auditor.ssh.client.presenters.totp

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.ChooseTwoFactorProviderView
import com.server.auditor.ssh.client.models.TwoFactorProvider
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ChooseTwoFactorProviderPresenter(
    private val action: String
) : MvpPresenter<ChooseTwoFactorProviderView>() {
    private val providerSelectionStore: AvoAnalytics = AvoAnalytics.getInstance()

    /**
     * A new list is built on every call, with id 0 for the TOTP resources and id 1 for the Authy
     * resources, so ids 0 and 1 are the only ones offered.
     */
    private fun createProviders(): List<TwoFactorProvider> =
        mutableListOf<TwoFactorProvider>().also { providerList ->
            providerList.add(
                TwoFactorProvider(
                    0,
                    iconResource = R.drawable.ic_totp,
                    nameResource = R.string.two_factor_provider_totp_name,
                    descriptionResource = R.string.two_factor_provider_totp_description
                )
            )
            providerList.add(
                TwoFactorProvider(
                    1,
                    iconResource = R.drawable.ic_authy_red,
                    nameResource = R.string.two_factor_provider_authy_name,
                    descriptionResource = R.string.two_factor_provider_authy_description
                )
            )
        }

    fun onNextClicked() {
        presenterScope.launch {
            viewState.showNextScreen()
        }
    }

    /**
     * The save runs before the view update inside the same coroutine. The action string passes
     * through unchanged with the id.
     */
    fun onProviderSelected(id: Long) {
        presenterScope.launch {
            providerSelectionStore.saveSelectedProvider(id)
            viewState.selectProvider(action, id)
        }
    }

    fun showProviders() {
        presenterScope.launch {
            viewState.showProviders(createProviders())
        }
    }

    /**
     * The load is called before showInitialState, and onFirstViewAttach runs once per presenter,
     * not on each reattach.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            providerSelectionStore.loadSelectedProvider()
            viewState.showInitialState()
        }
    }


}
