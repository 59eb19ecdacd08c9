/*
 * A Robolectric test that starts a team trial from the end-of-trial screen of an expired Pro
 * trial, against a local SyncServer. It stores an account and an X25519 device key pair, then
 * walks splash, drawer and EndOfTrialActivity through their started intents. It picks the Team
 * plan and presses the team trial button. It checks the trial started screen and the account's
 * user type on the server. It also checks that the team vault key on the server is encrypted for
 * the device's public key and decrypts to 32 bytes.
 */
package com.server.auditor.ssh.client.fragments.trials

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.di.ServiceLocator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.EndOfTrialActivity
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.valmenex.termius.libtermius.crypto.Crypto
import com.valmenex.termius.libtermius.crypto.KeyPair
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.bouncycastle.math.ec.rfc7748.X25519
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.SyncApiSettings
import soldezo.KeyValidationRepository
import syncserver.SyncServer
import java.security.SecureRandom
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class EndOfTrialCreateTeamTrialTest {

    private val server = SyncServer().apply { start(0) }

    @After
    fun stopServer() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun expiredTrialUserStartsATeamTrialFromTheTeamPlanAndOwnsTheTeamWithItsVaultKey() {
        val token = server.register("ada@example.com")
        // The device key pair is generated here so the test can later decrypt whatever the app
        // wrapped with it.
        val privateKey = ByteArray(32).also { X25519.generatePrivateKey(SecureRandom(), it) }
        val publicKey = ByteArray(32).also { X25519.generatePublicKey(privateKey, 0, it, 0) }
        TermiusStorage.getInstance().apply {
            SyncApiSettings(this).baseUrl = server.baseUrl()
            apiKey = ApiKey("ada@example.com", token, null, null)
            // The stored end-of-trial screen type is the expired Pro trial value, set before the
            // splash starts.
            sharedPreferences().edit().putString("expired_screen_type", "ExpiredProTrial").commit()
            // The public key goes into the key-value repository and the private key into secure
            // storage; the team key on the server is later expected to be encrypted for this
            // public key.
            keyValueRepository.edit().putString(KeyValidationRepository.PUBLIC_KEY, Base64.getEncoder().encodeToString(publicKey)).commit()
            secureStorage.put(KeyValidationRepository.PRIVATE_KEY, privateKey)
        }

        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        val endOfTrialIntent = generateSequence { shadowOf(drawer).nextStartedActivity }
            .first { it.component?.className == EndOfTrialActivity::class.java.name }
        val activity = Robolectric.buildActivity(EndOfTrialActivity::class.java, endOfTrialIntent).setup().get()
        idle()
        val navController = (activity.supportFragmentManager.findFragmentById(R.id.main_navigation_container) as NavHostFragment).navController

        // The plan rows are TextViews, and the first one whose text starts with "Team" is clicked;
        // first throws if there is none.
        val plans = activity.findViewById<LinearLayout>(R.id.plans_list)!!
        (0 until plans.childCount).map { plans.getChildAt(it) as TextView }
            .first { it.text.startsWith("Team") }.performClick()
        idle()
        activity.findViewById<View>(R.id.team_trial_button)!!.performClick()
        // Up to 200 passes, each moving the looper clock 100 ms, until the trial started screen is
        // the current destination.
        repeat(200) {
            if (navController.currentDestination?.id == R.id.endOfTrialTeamTrialStartedScreen) return@repeat
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }

        assertEquals(R.id.endOfTrialTeamTrialStartedScreen, navController.currentDestination?.id)
        assertEquals("Your team trial has started: 13 days left", activity.findViewById<TextView>(R.id.title_text)!!.text.toString())
        val account = runBlocking {
            // A new authenticated client from ServiceLocator uses the stored ApiKey;
            // requestBulkAccount is a suspend call, hence runBlocking.
            ServiceLocator.getSyncApiClientFactory().createAuthenticatedRestApiClient()!!.requestBulkAccount().body()!!.account!!
        }
        assertEquals("Team owner", account["user_type"]!!.jsonPrimitive.content)
        val teamKey = ServiceLocator.getSyncApiClientFactory().createAuthenticatedRestApiClient()!!
            .requestMyEncryptedEncryptionKey().execute().body()!!
        assertEquals(Base64.getEncoder().encodeToString(publicKey), teamKey.encryptedWith.publicKey)
        // Decrypting with the same key pair succeeds only if the key was encrypted for this
        // device's public key.
        val vaultKey = Crypto.Systems.FromKeyPair(KeyPair(publicKey, privateKey)).decrypt(Base64.getDecoder().decode(teamKey.encryptedKey))
        assertEquals(32, vaultKey.size)
    }
}
