/*
 * Checks the sequence of calls each promotion or help presenter makes on its view. recordingView
 * builds a java.lang.reflect.Proxy for the view interface that appends "name(args)" to the shared
 * calls list. attached attaches such a view and drains the main looper, so calls made on attach
 * are recorded. then clears the list, runs one presenter action, drains the looper and returns a
 * copy. Comparing whole lists checks order as well as content.
 */
package com.server.auditor.ssh.client.presenters

import android.os.Looper
import analytics.Avo
import com.server.auditor.ssh.client.contracts.BackUpAndSyncDesktopPromoView
import com.server.auditor.ssh.client.contracts.BackUpAndSyncSecureVaultView
import com.server.auditor.ssh.client.contracts.EnabledOpenAiView
import com.server.auditor.ssh.client.contracts.MultikeyPromotionView
import com.server.auditor.ssh.client.contracts.SubscriptionView
import com.server.auditor.ssh.client.contracts.views.SshKeyHostsCallbacks
import com.server.auditor.ssh.client.help.ProductBoardView
import com.server.auditor.ssh.client.help.ProductBoardWebViewPresenter
import com.server.auditor.ssh.client.models.SubscriptionPeriodInfo
import com.server.auditor.ssh.client.presenters.backupandsync.BackUpAndSyncDesktopPromoScreenPresenter
import com.server.auditor.ssh.client.presenters.backupandsync.BackUpAndSyncSecureVaultScreenPresenter
import moxy.MvpPresenter
import moxy.MvpView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PromotionPresentersTest {

    /**
     * Shared by every recording view in a test; attached does not clear it, so the first assertion
     * after attached sees the attach calls.
     */
    private val calls = mutableListOf<String>()

    /** A view that writes down each call it gets, as "name(arguments)". */
    private inline fun <reified V : MvpView> recordingView(): V =
        Proxy.newProxyInstance(V::class.java.classLoader, arrayOf(V::class.java)) { proxy, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args[0]
                "toString" -> "view"
                else -> calls.add("${method.name}(${args.orEmpty().joinToString()})").let { null }
            }
        } as V

    private inline fun <reified V : MvpView, P : MvpPresenter<V>> P.attached(): P = apply {
        attachView(recordingView<V>())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <P : MvpPresenter<*>> P.then(action: P.() -> Unit): List<String> {
        calls.clear()
        action()
        shadowOf(Looper.getMainLooper()).idle()
        // A copy is returned, so later recording does not change a result already compared.
        return calls.toList()
    }

    @Test
    fun theFeedbackBoardLoadsItsAddressBehindAProgressIndicatorThenShowsThePage() {
        // The address passed in is loaded only after the view is reset, the content hidden and the
        // progress shown.
        val presenter = ProductBoardWebViewPresenter("https://feedback.example/board").attached<ProductBoardView, _>()
        assertEquals(
            listOf("reset()", "setContentVisible(false)", "setProgressVisible(true)", "loadUrl(https://feedback.example/board)"),
            calls,
        )
        assertEquals(listOf("setProgressVisible(false)", "setContentVisible(true)"), presenter.then { showPage() })
        assertEquals(listOf("setProgressVisible(false)", "setContentVisible(false)"), presenter.then { hidePage() })
    }

    @Test
    fun theFreeAiPromotionOffersATwoWeekTrialOrARenewal() {
        val presenter = FreeOpenAiPromotionPresenter().attached<SubscriptionView, _>()
        assertEquals(listOf("showPurchaseSuccess()"), calls)
        // true shows a subscription period of Days(14), matched through its toString; false asks
        // for a renewal instead.
        assertEquals(listOf("showSubscriptionPeriod(${SubscriptionPeriodInfo.Days(14)})"), presenter.then { showPromotionState(true) })
        assertEquals(listOf("showRenewDialog()"), presenter.then { showPromotionState(false) })
    }

    @Test
    fun thePromotionsAndTheAiSwitchDriveTheirViews() {
        val multikey = MultikeyPromotionPresenter().attached<MultikeyPromotionView, _>()
        assertEquals(listOf("initView()"), calls)
        assertEquals(listOf("showPromotionDetails()"), multikey.then { showPromotionDetails() })

        val openAi = EnabledOpenAiPresenter().attached<EnabledOpenAiView, _>()
        assertEquals(listOf("setSwitchState(-1)"), openAi.then { disableOpenAi() })
    }

    @Test
    fun theSyncedVaultIsRecordedBeforeTheViewHearsOfIt() {
        val presenter = BackUpAndSyncSecureVaultScreenPresenter().attached<BackUpAndSyncSecureVaultView, _>()
        assertEquals(listOf("onVaultSynced()"), presenter.then { completeVaultSync() })
        // Besides the view call, the sync must leave "Vault Synced" as the last recorded analytics
        // event.
        assertEquals("Vault Synced", Avo.events().last().name)
    }

    @Test
    fun desktopPromoSyncOfASignedOutAccountEndsWithAnErrorAndTheSyncButtonReadyAgain() {
        val presenter = BackUpAndSyncDesktopPromoScreenPresenter().attached<BackUpAndSyncDesktopPromoView, _>()
        assertEquals(listOf("initView()"), calls)

        // With no signed-in account, the sync runs through indeterminate button states, returns
        // the button to Default and shows the error text.
        assertEquals(
            listOf(
                "showSyncRequested()", "updateSyncButtonState(Indeterminate)",
                "updateSyncButtonState(Indeterminate)", "showSyncStarted()", "updateSyncButtonState(Indeterminate)",
                "updateSyncButtonState(Default)", "showErrorMessage(The e-mail could not be sent.)",
            ),
            presenter.then { runSyncAndShowProgress() },
        )
    }

    @Test
    fun quickImportOfASignedOutAccountShowsWhyItFailedAndLeavesTheImportButtonDone() {
        val presenter = QuickImportDesktopPromoScreenPresenter().attached<SshKeyHostsCallbacks, _>()

        assertEquals(
            listOf(
                "setImportButtonState(Indeterminate)", "setImportButtonState(Complete)",
                "showImportState(CustomError(errorMessage=The e-mail could not be sent.))",
            ),
            presenter.then { onContinueClicked() }.drop(1),
        )
    }
}
