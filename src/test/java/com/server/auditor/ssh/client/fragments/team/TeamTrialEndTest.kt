/*
 * Robolectric tests for the end-of-trial flow of a team owner whose team trial has expired, run
 * against a local SyncServer. openEndOfTrialAsExpiredTeamTrialOwner prepares the server and the
 * stored account, then walks the real start-up chain. Splash starts the drawer activity, the
 * drawer starts EndOfTrialActivity, and each hop is built from the intent the previous one
 * started. Navigation inside EndOfTrialActivity finishes asynchronously, so waitFor advances the
 * main looper's clock until a destination is reached. The tests then check the screen and the
 * server's team trial state.
 */
package com.server.auditor.ssh.client.fragments.team

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.hosts.sorting.DateFormatHelper
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.EndOfTrialActivity
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.StorePublicKeyRequestBody
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.valmenex.termius.libtermius.crypto.Crypto
import com.valmenex.termius.libtermius.crypto.KeyPair
import kotlinx.coroutines.runBlocking
import org.bouncycastle.math.ec.rfc7748.X25519
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import settings.SyncApiSettings
import soldezo.KeyValidationRepository
import syncserver.SyncServer
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TeamTrialEndTest {

    private val server = SyncServer().apply { start(0) }

    @After
    fun stopServer() = server.stop()

    /**
     * Runs main-looper tasks that are already due, without moving the looper clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The owner of a team whose trial has run out starts the app and gets the end-of-trial screen. */
    private fun openEndOfTrialAsExpiredTeamTrialOwner(token: String): EndOfTrialActivity {
        // The team is created first and its trial expired next, so the owner is in the expired
        // state before the app starts.
        server.createTeam("Ada's team", "ada@example.com")
        server.expireTeamTrial("ada@example.com")
        TermiusStorage.getInstance().apply {
            SyncApiSettings(this).baseUrl = server.baseUrl()
            apiKey = ApiKey("ada@example.com", token, null, null)
            // The end-of-trial screen type is stored as the team-owner value before the splash
            // activity is built.
            sharedPreferences().edit().putString("expired_screen_type", "ExpiredTrialTeamOwner").commit()
        }
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        // The drawer is built from the intent the splash started, which keeps the same start-up
        // path the app takes.
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        val endOfTrialIntent = generateSequence { shadowOf(drawer).nextStartedActivity }
            .first { it.component?.className == EndOfTrialActivity::class.java.name }
        // The looper is idled once more so the first destination is in place before the activity
        // is returned.
        return Robolectric.buildActivity(EndOfTrialActivity::class.java, endOfTrialIntent).setup().get().also { idle() }
    }

    private fun EndOfTrialActivity.navController(): NavController =
        (supportFragmentManager.findFragmentById(R.id.main_navigation_container) as NavHostFragment).navController

    /**
     * Up to 300 passes, each moving the looper clock 100 ms and sleeping 20 ms of real time for
     * background work. It returns silently on timeout, so callers assert the destination
     * afterwards.
     */
    private fun EndOfTrialActivity.waitFor(destination: Int) {
        repeat(300) {
            if (navController().currentDestination?.id == destination) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun EndOfTrialActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun expiredTeamTrialOwnerRequestsAnExtensionAndTheServerExtendsTheTrial() {
        val activity = openEndOfTrialAsExpiredTeamTrialOwner(server.register("ada@example.com"))

        activity.findViewById<View>(R.id.team_trial_extension_button)!!.performClick()
        activity.waitFor(R.id.teamTrialSuccessfullyExtendedScreen)
        idle()

        // The destination is checked again after the final idle, because waitFor reports nothing
        // when it runs out of passes.
        assertEquals(R.id.teamTrialSuccessfullyExtendedScreen, activity.navController().currentDestination?.id)
        val until = server.teamTrialUntil("ada@example.com")
        // The extended end is more than 6 days away, and the screen shows 6 days left.
        assertTrue(until.isAfter(Instant.now().plus(Duration.ofDays(6))))
        assertEquals("Your team trial is extended: 6 days left", activity.text(R.id.extended_days_text))
        // The expected date comes from the server's trial end in the default time zone, as an
        // English month name, the day from DateFormatHelper and the year.
        val end = Calendar.getInstance().apply { time = Date.from(until) }
        assertEquals(
            "It now ends on ${end.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH)} " +
                "${DateFormatHelper.formatDayOfMonth(end)}, ${end.get(Calendar.YEAR)}",
            activity.text(R.id.extended_until_date_text)
        )
    }

    @Test
    fun expiredTeamTrialOwnerSwitchesToStarterAndTheTeamIsDeactivated() {
        val token = server.register("ada@example.com")
        val activity = openEndOfTrialAsExpiredTeamTrialOwner(token)
        // 50 passes, 5 s of looper time in all, let start-up work settle before the keys are set
        // up below.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        // The owner's device keeps its personal key set (and the account's salts); the team vault key is wrapped for it.
        val random = SecureRandom()
        // A fresh X25519 key pair, with the public key derived from the private one.
        val privateKey = ByteArray(32).also { X25519.generatePrivateKey(random, it) }
        val publicKey = ByteArray(32).also { X25519.generatePublicKey(privateKey, 0, it, 0) }
        val encode = { bytes: ByteArray -> Base64.getEncoder().encodeToString(bytes) }
        val apiKey = ApiKey("ada@example.com", token, encode(ByteArray(16) { 1 }), encode(ByteArray(16) { 2 }))
        // An API client authenticated with this ApiKey registers the keys on the server the way
        // the device would.
        val sri = SyncRestApiClientFactory(server.baseUrl(), 7, { apiKey }).createCustomApiKeyApiClient(apiKey)
        // storePublicKey is a suspend call and needs runBlocking, while postMyEncryptedKeySet
        // returns a call that execute runs synchronously.
        runBlocking { sri.storePublicKey(StorePublicKeyRequestBody(encode(publicKey))) }
        sri.postMyEncryptedKeySet(EncryptedPersonalKeySet(encode(publicKey), "personal")).execute()
        val vaultKey = ByteArray(32).also { random.nextBytes(it) }
        // A random 32-byte vault key is encrypted for the owner's key pair and stored on the
        // server for that account.
        server.addEncryptionKey("ada@example.com", encode(Crypto.Systems.FromKeyPair(KeyPair(publicKey, privateKey)).encrypt(vaultKey)), "owner", true)
        // Local storage receives the same ApiKey, owner flags and key pair; ENCRYPTION_KEY holds a
        // fixed 32-byte value.
        TermiusStorage.getInstance().apply {
            this.apiKey = apiKey
            sharedPreferences().edit().putString("key_account_user_type", "Team owner").putBoolean("key_is_team_owner", true).commit()
            keyValueRepository.edit().putString(KeyValidationRepository.PUBLIC_KEY, encode(publicKey)).commit()
            secureStorage.put(KeyValidationRepository.PRIVATE_KEY, privateKey)
            secureStorage.put(KeyValidationRepository.ENCRYPTION_KEY, ByteArray(32) { 7 })
        }

        activity.findViewById<View>(R.id.team_downgrade_button)!!.performClick()
        // The owner's team gives Pro, so the switch is confirmed first.
        activity.waitFor(R.id.teamDowngradeConfirmationDialog)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The confirmation above must be accepted before the deactivated screen can be reached.
        activity.waitFor(R.id.teamSuccessfullyDeactivatedScreen)
        idle()

        assertEquals(R.id.teamSuccessfullyDeactivatedScreen, activity.navController().currentDestination?.id)
        assertEquals("You have switched to the Starter plan", activity.text(R.id.title))
        // After the switch the server holds no team trial end for the owner.
        assertNull(server.teamTrialUntil("ada@example.com"))
    }
}
