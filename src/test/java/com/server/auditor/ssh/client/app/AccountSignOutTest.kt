/*
 * Checks that clearing the account cache signs the user out. The login LiveData must report signed
 * in and then signed out, the API key must be gone, and the premium flag must be dropped.
 */
package com.server.auditor.ssh.client.app

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AccountSignOutTest {

    @Test
    fun clearingTheAccountSignsOutAndDropsThePlan() {
        val storage = TermiusStorage.getInstance()
        storage.setApiKey(ApiKey("ann", "token", "salt", "hmac"))
        storage.sharedPreferences().edit().putString("key_account_user_type", "Premium").commit()
        val states = mutableListOf<Boolean>()
        // observeForever delivers the current value at once, so true is recorded first and the
        // sign-out adds false.
        storage.loginLiveData.observeForever { states.add(it) }

        storage.clearAccountCache()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf(true, false), states)
        assertNull(storage.apiKey)
        assertFalse(storage.isPremium())
    }
}
