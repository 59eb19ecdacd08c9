/*
 * Tests NewCryptoActivity for an account registered on a fresh SyncServer and stored as signed in
 * with sync on. Most tests build the activity directly with open(). openFromSnippetEditor instead
 * walks the app's own path there: a trial request, a manual refresh to sync, a new snippet, and
 * the add-variable button in the snippet's script field, whose recorded start intent is replayed.
 * migrateWith types a password and clicks migrate, and status reads the result text. Together
 * these cover the do-it-later exit, the completed state, a migration done on another device, the
 * password migration and a refused password.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import account.security.KeyStoreTestApplication
import app.cache.LastConnectionRepository
import app.db.lastconnection.LastConnectionDbModel
import app.di.ServiceContainer
import app.di.ServiceLocator
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import keyset.PersonalEncryptionKeySetStoreRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.annotation.Config
import settings.SyncApiSettings
import syncserver.SyncServer

/**
 * The new encryption set-up screen. The password migration's job opens it where the app does: a
 * signed-in user not yet on the new encryption who adds a variable to a snippet (Snippets page, a
 * snippet, its script field); the other tests open it directly.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = KeyStoreTestApplication::class)
class NewCryptoActivityTest {

    private val email = "ada@example.com"
    private val password = "correct horse"
    /**
     * Unlike the account tests, this server only calls start.
     */
    private val server = SyncServer().apply { start(0) }
    private val storage = TermiusStorage.getInstance().also {
        SyncApiSettings(it).baseUrl = server.baseUrl()
        // register returns the token that becomes the stored API key.
        it.setApiKey(ApiKey(email, server.register(email, password), null, null))
        it.setSyncEnabled(true) // as a sign-in leaves it
    }

    @After
    fun stopServer() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 20 s. The extra idle after the loop runs any task posted by the change that
     * met the condition before the final check.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        idle()
        assertTrue(what, condition())
    }

    private fun openPage(drawer: SshNavigationDrawerActivity, itemId: Int) {
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.openDrawer(GravityCompat.START, false)
        // The item is selected by calling the activity's navigation listener directly, not by a
        // click on the menu.
        drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(itemId))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        idle()
    }

    /**
     * From the launcher: the user starts a trial (Snippets is a Pro page), pulls to sync, opens a
     * snippet and taps "add variable" in its script, which opens the set-up screen.
     */
    private fun openFromSnippetEditor(): NewCryptoActivity {
        // The trial request runs on Dispatchers.IO while the test thread blocks. The client comes
        // from ServiceLocator, which uses the stored key.
        runBlocking(Dispatchers.IO) {
            ServiceLocator.syncApiClientFactory.createAuthenticatedRestApiClient()!!.requestIndividualTrialSubscription()
        }
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        openPage(drawer, R.id.pf_rules_nav_item)
        val refresh = drawer.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        // Reflection reads SwipeRefreshLayout's private listener and calls onRefresh, the callback
        // a pull gesture would fire. getDeclaredField throws if the field is not there.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Polled because the Pro flag changes only once the refresh's sync has brought down the
        // trial.
        await("the trial makes the account Pro") { storage.isProAccount() }
        // The snippet is added locally after the account becomes Pro.
        ServiceContainer.getInstance().snippetDBAdapter.add(SnippetDBModel("list", "ls", false))

        openPage(drawer, R.id.snippets_nav_item)
        val snippets = drawer.supportFragmentManager.findFragmentById(R.id.content_frame)!!
            .requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        await("the snippet is listed") { (snippets.adapter?.itemCount ?: 0) > 0 }
        // Measuring and laying out give the RecyclerView a size so it binds rows. Without that,
        // findViewHolderForAdapterPosition(0) returns null.
        snippets.measure(0, 0)
        snippets.layout(0, 0, 1000, 2000)
        snippets.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        drawer.findViewById<EditText>(R.id.expression_edit_text)!!.requestFocus()
        idle()
        drawer.findViewById<View>(R.id.add_snippet_variable_button)!!.performClick()
        idle()
        // Other started activities are skipped. first() throws if the add-variable click did not
        // start NewCryptoActivity.
        val started = generateSequence { shadowOf(drawer).nextStartedActivity }
            .first { it.component?.className == NewCryptoActivity::class.java.name }
        return Robolectric.buildActivity(NewCryptoActivity::class.java, started).setup().get().also { idle() }
    }

    /**
     * Built with the default intent, so no caller path is involved.
     */
    private fun open() = Robolectric.buildActivity(NewCryptoActivity::class.java).setup().get().also { idle() }

    /** Types the password on the set-up screen and taps the upgrade. */
    private fun migrateWith(activity: NewCryptoActivity, oldPassword: String) {
        activity.findViewById<EditText>(R.id.old_password_input)!!.setText(oldPassword)
        activity.findViewById<View>(R.id.migrate_button)!!.performClick()
    }

    private fun status(activity: NewCryptoActivity) =
        activity.findViewById<TextView>(R.id.migration_status_text)!!.text.toString()

    @Test
    fun notMigratedAccountMayDoItLaterWhichClosesTheScreen() {
        val activity = open()
        val later = activity.findViewById<View>(R.id.do_it_later_button)!!
        // For an account that is not migrated, the loading view is hidden and the wheel spins.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_view)!!.visibility)
        assertTrue(activity.findViewById<ProgressWheel>(R.id.progress_wheel)!!.isSpinning)
        later.performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    // The snippet editor doesn't open the screen for a migrated account, so this one opens it directly.
    @Test
    fun migratedAccountSeesTheWheelComplete() {
        // The flag is set before the activity is built.
        TermiusStorage.getInstance().setNewCryptoMigrated(true)
        val activity = open()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.do_it_later_button)!!.visibility)
        // Filling to complete stops the spinning.
        assertFalse(activity.findViewById<ProgressWheel>(R.id.progress_wheel)!!.isSpinning)
    }

    /** The account was moved to the new encryption on another device: opening the screen migrates this one. */
    @Test
    fun migrationKeepsThePersonalKeyAndMarksTheAccountMigrated() {
        // The key set is posted on its own thread and joined, so it is on the server before the
        // account is switched to the new encryption.
        Thread {
            ServiceLocator.syncApiClientFactory.createAuthenticatedRestApiClient()!!
                .postMyEncryptedKeySet(EncryptedPersonalKeySet("public", "sealed personal key")).execute()
        }.apply { start(); join() }
        server.migrateToNewEncryption(email)

        val activity = open()
        await("the account is marked migrated") { storage.isNewCryptoMigrated() }
        // The personal key stored locally is the sealed value posted above.
        assertEquals("sealed personal key", PersonalEncryptionKeySetStoreRepository(storage.keyValueStorage).getPersonalKey())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.do_it_later_button)!!.visibility)
    }

    /** The password migration: the old password moves the account to SRP sign-in on the new encryption. */
    @Test
    fun theOldPasswordMovesTheAccountToTheNewEncryption() {
        val history = LastConnectionRepository.getInstance()
        // A history entry with a server id is stored before the migration, so the assertion after
        // it can check that the entry survives.
        runBlocking { history.insert(LastConnectionDbModel(host = "web.example.com", username = "ada", timestamp = 1, idOnServer = 40)) }
        val activity = openFromSnippetEditor()
        migrateWith(activity, password)
        await("the account is marked migrated") { storage.isNewCryptoMigrated() }
        assertEquals(activity.getString(R.string.new_crypto_migrated), status(activity))
        // The server reports its encryption schema for the account as a string, and the migrated
        // account should read "v5".
        assertEquals("v5", server.encryptionSchemaVersion(email))
        // The server now accepts the same password over SRP.
        assertTrue(server.srpAccepts(email, password))
        // The connection history is kept, to be sent again by the sync.
        assertEquals(listOf("web.example.com"), history.getAllConnectionsBlocking().map { it.host })
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheAccountStaysAsItWas() {
        val activity = open()
        migrateWith(activity, "wrong horse")
        // The refusal is matched by its exact text, and afterwards the server's schema still reads
        // "v4".
        await("the refusal is shown") { status(activity) == "The password is not correct." }
        assertFalse(storage.isNewCryptoMigrated())
        assertEquals("v4", server.encryptionSchemaVersion(email))
    }
}
