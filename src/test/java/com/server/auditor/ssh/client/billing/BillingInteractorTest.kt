/*
 * Checks how BillingInteractor restores and buys subscriptions, using Robolectric and an
 * in-process SyncServer. Each test builds new interactors from the same fields: the server, the
 * token it registered, an API factory that sends that token, a preferences repository, a
 * BillingManager that acts as the store, and a KeyValueStore set to the starter plan. Tests put a
 * purchase into the store with setPurchase and then call the interactor. isPro reads pro_mode back
 * from the server's bulk account, so each test checks the server's state as well as the
 * interactor's return value. The server is stopped after every test.
 */
package com.server.auditor.ssh.client.billing

import android.app.Activity
import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract
import app.di.KeyValueRepository
import app.trialpromo.KeyValueStore
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.KeyValueStorageAdapter
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class BillingInteractorTest {

    /**
     * The server is started before the other fields are built, because the next two lines use its
     * register and baseUrl calls.
     */
    private val server = SyncServer().apply { start(0) }
    private val token = server.register("ada@example.com")
    /**
     * The lambda builds the ApiKey each time it is asked for one, always with the token registered
     * above.
     */
    private val api = SyncRestApiClientFactory(server.baseUrl(), 7, { ApiKey("ada@example.com", token, null, null) })
    private val prefs = KeyValueRepository(RuntimeEnvironment.getApplication(), "billing_test")
    private val store = BillingManager()
    private val promo = KeyValueStore(prefs).apply { setStarterPlan() }

    /**
     * The factory defaults to the signed-in one; a test can pass another, as the offline case
     * does, while the store, preferences and promo stay shared.
     */
    private fun interactor(factory: SyncRestApiClientFactory = api) = BillingInteractor(
        store, PurchaseRepository(factory, Dispatchers.IO), KeyValueStorageAdapter(prefs), promo, AvoAnalytics.getInstance()
    )

    /**
     * The chain of !! makes this throw if there is no authenticated client, no body or no account.
     * A missing pro_mode becomes the string "null", which reads as not Pro.
     */
    private fun isPro() = runBlocking { api.createAuthenticatedRestApiClient()!!.requestBulkAccount().body()!!.account!!["pro_mode"].toString() == "true" }

    @After
    fun stopServer() = server.stop()

    @Test
    fun unpaidStoreHasNothingToRestoreOrBuy() = runBlocking {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val pro = BillingSubscriptionType.Pro(ProSubscriptionType.Annual)

        // The store has no purchase, so restoring finds nothing and buying returns Cancelled. Each
        // call uses a new interactor over the same shared state.
        assertEquals(BillingInteractor.RestoreState.NoSubscription, interactor().restorePurchases())
        assertEquals(BillingInteractor.PurchaseResult.Cancelled, interactor().purchase(activity, pro, KeyActionsContract.Source.EMAIL))
        assertFalse(interactor().isSubscriptionRestored())
        assertFalse(isPro())
    }

    @Test
    fun restoredPurchaseMakesTheAccountPro() = runBlocking {
        // A monthly purchase stamped with the current time is inside its period, so restoring
        // should succeed.
        store.setPurchase(AcknowledgeSubscriptionInfo("pro_monthly", "token-1", System.currentTimeMillis()))

        assertEquals(BillingInteractor.RestoreState.Restored, interactor().restorePurchases())
        assertTrue(interactor().isSubscriptionRestored())
        // After the restore succeeds, the starter-plan promo is no longer shown.
        assertFalse(promo.isShown())
        assertTrue(isPro())
    }

    @Test
    fun expiredOrUnsentPurchaseGrantsNothing() = runBlocking {
        // 366 × 24 × 3600 × 1000 = 31,622,400,000 ms, which does not fit in an Int. The 366L
        // literal keeps the whole product in Long.
        val yearAndADayAgo = System.currentTimeMillis() - 366L * 24 * 3600 * 1000
        store.setPurchase(AcknowledgeSubscriptionInfo("pro_annual", "token-2", yearAndADayAgo))
        // The key lambda returns null, so this factory can never send a signed-in request.
        val offline = SyncRestApiClientFactory(server.baseUrl(), 7, { null })

        assertEquals(BillingInteractor.RestoreState.Expired, interactor().restorePurchases())
        // The same expired purchase, sent without a key, gives Error rather than Expired.
        assertEquals(BillingInteractor.RestoreState.Error, interactor(offline).restorePurchases())
        // Neither failed restore hides the promo that setStarterPlan turned on.
        assertTrue(promo.isShown())
        assertFalse(isPro())
    }
}
