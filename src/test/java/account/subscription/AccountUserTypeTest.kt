/*
 * Checks how AccountUserType turns the stored account type, plan and access objects into a
 * UserType, both as a single load and as LiveData that follows preference changes. Each test
 * writes the raw preferences and then reads the result. The promo store decides whether an expired
 * plan shows as Pro or as Starter.
 */
package account.subscription

import android.content.SharedPreferences
import androidx.lifecycle.Observer
import app.accounts.AccountAccessStore
import app.hostmenu.LiveSharedPreferences
import app.trialpromo.KeyValueStore
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.SubscriptionPeriod
import com.server.auditor.ssh.client.models.UserType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AccountUserTypeTest {

    private val storage = TermiusStorage.getInstance()
    private val preferences: SharedPreferences = storage.sharedPreferences()
    /**
     * The live preferences run on the main dispatcher, so the LiveData test has to idle the main
     * looper to see emissions.
     */
    private val live = LiveSharedPreferences(preferences, CoroutineScope(Dispatchers.Main))
    private val promo = KeyValueStore(storage.insensitiveKeyValueRepository)
    private val userType = AccountUserType(storage, live, promo, AccountAccessStore(live))

    private fun store(type: String, plan: String? = null) {
        // putString with a null value removes the key, so a call without a plan leaves no plan
        // stored.
        preferences.edit().putString("key_account_user_type", type).putString("key_account_plan_type", plan).commit()
    }

    @Test
    fun storedTrialOfTeamPlanIsTeamTrialOwnerWithItsPeriod() = runBlocking {
        store("Trial", "Team Trial")
        // ownerTag becomes the account name and periodData the subscription period, as the asserts
        // below show.
        preferences.edit().putString(
            "key_bulk_account_access_objects",
            """[{"ownerTag":"acme","periodData":{"startDate":"2026-12-01T00:00:00Z","endDate":"2026-12-15T00:00:00Z"}}]"""
        ).commit()

        // The cast fails the test unless "Trial" with a "Team Trial" plan maps to TeamTrialOwner.
        val type = userType.loadUserType() as UserType.TeamTrialOwner
        assertEquals("acme", type.accountName)
        assertEquals(SubscriptionPeriod("2026-12-01T00:00:00Z", "2026-12-15T00:00:00Z"), type.subscriptionPeriod)
    }

    @Test
    fun expiredPlanFallsToStarterOnceThePromoWasShown() = runBlocking {
        store("Premium expired")
        // Before the promo is marked, an expired Premium maps to Pro with its second argument
        // true.
        assertEquals(UserType.Pro(null, true, null), userType.loadUserType())

        // After setStarterPlan the same stored type maps to Starter.
        promo.setStarterPlan()
        assertEquals(UserType.Starter(null), userType.loadUserType())
    }

    @Test
    fun unknownTypeAndBrokenAccessObjectsGiveUndefined() = runBlocking {
        // An unknown type together with unparseable access objects gives Undefined rather than an
        // exception.
        store("Gold")
        preferences.edit().putString("key_bulk_account_access_objects", "{not json").commit()
        assertEquals(UserType.Undefined, userType.loadUserType())
    }

    @Test
    fun liveDataFollowsTheStoredType() {
        val seen = mutableListOf<UserType>()
        val observer = Observer<UserType> { seen.add(it) }
        // observeForever needs no lifecycle owner, which is why the observer is removed by hand at
        // the end.
        userType.userTypeLiveData().observeForever(observer)
        ShadowLooper.idleMainLooper()

        store("Free")
        ShadowLooper.idleMainLooper()

        // The LiveData first emits Undefined for the empty preferences, then Starter once "Free"
        // is stored.
        assertEquals(listOf(UserType.Undefined, UserType.Starter(null)), seen)
        userType.userTypeLiveData().removeObserver(observer)
    }
}
