/*
 * Checks that running the startup tracker with a leftover sign-in wipes the stored API key,
 * account preferences, hosts, SSH keys and a keystore alias, and sends an "Account Wiped" event.
 * It also checks that AccountWiper.wipeIfSignedIn can keep the biometric SSH key and does nothing
 * once signed out. signInWithData seeds one host and two SSH keys so each test sees what was
 * removed and what was kept. Robolectric runs the app as KeyStoreTestApplication, so the app's
 * keystore calls reach an in-memory PKCS12 store.
 */
package account.security

import analytics.Avo
import app.analytics.AvoAnalytics
import app.di.ServiceContainer
import app.sync.AnalyticsStartupTracker
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TestTermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.security.KeyStore
import javax.crypto.spec.SecretKeySpec

/** The app with an in-memory keystore where the Android keystore is not there (the JVM). */
class KeyStoreTestApplication : TestTermiusApplication() {
    /**
     * load(null) creates an empty store; one instance lives on the application object, so entries
     * a test adds are the ones the app code sees.
     */
    private val store = KeyStore.getInstance("PKCS12").apply { load(null) }
    override fun getKeyStore(): KeyStore = store
}

@RunWith(RobolectricTestRunner::class)
@Config(application = KeyStoreTestApplication::class)
class AccountWiperTest {

    private val storage get() = TermiusStorage.getInstance()
    private val container get() = ServiceContainer.getInstance()

    /**
     * Stores an API key and two account preferences, then adds one host and two SSH keys; the one
     * labelled bio is built with the extra "bio-alias" argument.
     */
    private fun signInWithData() {
        storage.setApiKey(ApiKey("ann", "token", "salt", "hmac"))
        // commit writes synchronously, so the values are in place before any wipe runs.
        storage.sharedPreferences().edit().putString("key_account_user_type", "Premium")
            .putBoolean("key_is_team_owner", true).commit()
        container.hostDBAdapter.add(HostDBModel("web", "10.0.0.1", null))
        container.sshKeyDBAdapter.add(SshKeyDBModel("plain", null, "private", "public"))
        container.sshKeyDBAdapter.add(SshKeyDBModel("bio", null, null, "public", null, "bio-alias", null))
    }

    @Test
    fun signInStartWipesTheAccountAndTracksIt() {
        signInWithData()
        val keyStore = TermiusApplication.getInstance().keyStore
        // Only aliases are checked, so the entry's key material does not matter here.
        val key = KeyStore.SecretKeyEntry(SecretKeySpec(ByteArray(16), "AES"))
        // The Android keystore lists aliases as a copy; this one lists them live, so the removed
        // alias goes last.
        keyStore.setEntry("other", key, KeyStore.PasswordProtection(CharArray(0)))
        keyStore.setEntry("hw_bio", key, KeyStore.PasswordProtection(CharArray(0)))

        AnalyticsStartupTracker(AvoAnalytics.getInstance(), Dispatchers.Unconfined).trackStartup()
        // Runs main-thread work posted during startup tracking so the wipe has finished before the
        // asserts.
        ShadowLooper.idleMainLooper()

        assertFalse(TermiusStorage.getInstance().isLoggedIn)
        assertFalse(TermiusStorage.getInstance().sharedPreferences().contains("key_is_team_owner"))
        assertEquals(0, container.hostDBAdapter.itemsCountWhichNotDeleted)
        assertEquals(0, container.sshKeyDBAdapter.itemsCountWhichNotDeleted)
        // Of the two aliases added, only "other" survives; "hw_bio" is removed.
        assertEquals(listOf("other"), keyStore.aliases().toList())
        // The wipe is the last analytics event sent.
        assertEquals("Account Wiped", Avo.events().last().name)
    }

    @Test
    fun wipeIfSignedInCanKeepBiometricKeysAndDoesNothingSignedOut() {
        signInWithData()

        // Passing true keeps the key labelled bio, as the label check below shows.
        AccountWiper.wipeIfSignedIn(TermiusApplication.getAppContext(), true)

        assertFalse(TermiusStorage.getInstance().isLoggedIn)
        // Only the key labelled bio remains, and the host is gone as before.
        assertEquals(listOf("bio"), container.sshKeyDBAdapter.itemListWhichNotDeleted.map { it.label })
        assertEquals(0, container.hostDBAdapter.itemsCountWhichNotDeleted)

        container.hostDBAdapter.add(HostDBModel("kept", "10.0.0.2", null))
        // Already signed out after the first wipe, so this call removes nothing: the new host and
        // the kept key both remain.
        AccountWiper.wipeIfSignedIn(TermiusApplication.getAppContext(), false)
        assertEquals(1, container.hostDBAdapter.itemsCountWhichNotDeleted)
        assertTrue(container.sshKeyDBAdapter.itemsCountWhichNotDeleted == 1)
    }
}
