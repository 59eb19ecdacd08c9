/*
 * Checks the PremiumFeatures companion predicates against account state held in TermiusStorage. A
 * stored API key marks the user as signed in, and the string under key_account_user_type selects
 * the plan. storeAccount writes both.
 */
package app.hostmenu

import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PremiumFeaturesTest {

    private val features = PremiumFeatures.Companion

    private fun storeAccount(userType: String) {
        TermiusStorage.getInstance().setApiKey(ApiKey("ann", "token", null, null))
        // commit writes synchronously, so the predicates read the new plan at once.
        TermiusStorage.getInstance().sharedPreferences().edit().putString("key_account_user_type", userType).commit()
    }

    @Test
    fun paidAccountIsPremiumAndSyncedOnlyWithSyncOn() {
        storeAccount("Premium")
        assertTrue(features.isPremium())
        assertTrue(features.isProUser())
        // A paid plan alone is not enough to count as synced.
        assertFalse(features.isPremiumSynced())

        // Only after sync mode becomes SYNC_MODE_ON does isPremiumSynced turn true.
        TermiusStorage.getInstance().setSyncMode(AppStorage.SYNC_MODE_ON)
        assertTrue(features.isPremiumSynced())
        assertFalse(features.isTrialEligible())
    }

    @Test
    fun signedOutUserGetsNoPaidFeatureNorTrial() {
        assertFalse(features.isLoggedIn())
        assertFalse(features.hasPremiumOrPro())
        assertFalse(features.isTrialEligible())

        storeAccount("Premium")
        // Clearing the key while "Premium" stays stored shows that the plan stops counting once
        // the user is signed out.
        TermiusStorage.getInstance().setApiKey(null)
        assertFalse(features.isLoggedIn())
        assertFalse(features.hasPremiumOrPro())
        assertFalse(features.isTrialEligible())
    }

    @Test
    fun freeAndExpiredPlansAreTrialEligibleButNotPremium() {
        storeAccount("Free")
        assertTrue(features.isTrialEligible())

        // "Premium expired" counts neither as premium nor as pro, yet it allows a trial.
        storeAccount("Premium expired")
        assertFalse(features.isPremium())
        assertFalse(features.isProUser())
        assertTrue(features.isTrialEligible())
    }
}
