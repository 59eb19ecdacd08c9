/*
 * Runs the whole path for sharing a key from its editor into the team vault, against a SyncServer.
 * The test registers an owner with a team and a vault, saves a generated key through
 * ServiceContainer, and points the shared TermiusStorage at the server. It then starts the app
 * from the splash screen, waits for the first sync, opens Keychain, and opens the key's editor.
 * From the editor's vault selector it opens the bottom sheet and taps its upgrade row. The set-up
 * activity that follows is a Compose screen, which the test reads and clicks through semantics
 * nodes. The test checks the screen's texts, the object stored on the server, and the local key's
 * vault.
 */
package com.server.auditor.ssh.client.fragments

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import app.vault.ui.UpgradeViewHolder
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.widget.EditorVaultSelectorDialog
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.wrappers.options.KeygenOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import settings.SyncApiSettings
import syncserver.SyncServer

/** A team owner shares a key from its editor into the team vault; the server gets it. */
@RunWith(RobolectricTestRunner::class)
class SetupTalmeLioFlowTest {

    private val email = "ada@example.com"
    private val server = SyncServer().apply { start(0) }

    @After
    fun stopServer() = server.stop()

    /** Idles the main looper (and lets IO work run) until [condition] holds, at most 60 s. */
    private fun idleUntil(what: String, condition: () -> Boolean) {
        // runCatching treats an exception from the condition, such as a view that is not there
        // yet, as false. The final check runs outside runCatching, so after the 60 s a thrown
        // error or a false result fails with the message given.
        val end = System.currentTimeMillis() + 60_000
        while (!runCatching(condition).getOrDefault(false) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(what, condition())
    }

    /**
     * Flattens the tree depth-first: the node itself comes first, then each child's subtree in
     * order.
     */
    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    @OptIn(ExperimentalComposeUiApi::class)
    private fun FragmentActivity.nodes(): List<SemanticsNode> {
        val view = findViewById<ComposeView>(R.id.compose_view)!!
        // Nothing draws under Robolectric, so the lazy list's remeasure is run here.
        val root = view.getChildAt(0) as ViewRootForTest
        root.measureAndLayoutForTest()
        // The unmerged tree keeps a button's label on its own child node. The clicking code below
        // relies on this when it searches a node's subtree.
        return root.semanticsOwner.unmergedRootSemanticsNode.all()
    }

    /**
     * SemanticsProperties.Text holds a list of AnnotatedStrings. Nodes without text give an empty
     * list, and the strings are flattened together.
     */
    private fun FragmentActivity.texts() = nodes().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

    @Test
    fun aKeySharedFromItsEditorIsMovedToTheTeamVaultAndSynced() {
        // A team owner with a team vault, signed in on the stand-in; the launch's sync brings the vaults.
        val token = server.register(email)
        server.createTeam("Ops", email)
        // The vault id returned here is what the key's encrypted_with must equal at the end, both
        // on the server and locally.
        val ops = server.addVault(email, "Ops")
        TermiusStorage.getInstance().also {
            SyncApiSettings(it).baseUrl = server.baseUrl()
            it.apiKey = ApiKey(email, token, null, null)
            it.setSyncEnabled(true) // as a sign-in leaves it
        }
        val generated = Keygen.generateSshKey(KeygenOptions().apply { setKeyType(3); setIncludePublicKey(true) })
        // The key is saved locally before launch with its public key included, so the public key
        // can later be compared with the server's public_key field.
        ServiceContainer.getInstance().sshKeyApiAdapter.postItem(SshKeyDBModel("deploy", null, generated.privateKey, generated.publicKey))

        // Launcher -> main screen -> Keychain -> the key's editor.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        // Idling lets the splash screen start its next activity, which is then built as the
        // drawer.
        shadowOf(Looper.getMainLooper()).idle()
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // A stored last-sync time is the sign that the first sync, which brings in the team vault,
        // has finished.
        idleUntil("the sync has ended") { TermiusStorage.getInstance().keyValueRepository.getString("last_sync_datetime", null) != null }
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        // The drawer is opened and closed without animation around selecting Keychain, so nothing
        // waits on animation frames.
        drawerLayout.openDrawer(GravityCompat.START, false)
        drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(R.id.keychains_nav_item))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        shadowOf(Looper.getMainLooper()).idle()
        val keys = drawer.supportFragmentManager.findFragmentById(R.id.content_frame)!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        // The list has not been laid out under Robolectric. Measuring it at exactly 800×1600 and
        // laying it out binds the visible rows, so findViewHolderForAdapterPosition returns
        // holders.
        keys.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        keys.layout(0, 0, 800, 1600)
        // The key's row (a team owner's keychain also lists the team's multi-key).
        (0 until keys.adapter!!.itemCount).mapNotNull { keys.findViewHolderForAdapterPosition(it)?.itemView }
            .first { row -> ArrayList<View>().also { row.findViewsWithText(it, "deploy", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
            .let { it.findViewById(R.id.clickable_layout) ?: it }.performClick()
        val editor = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, shadowOf(drawer).nextStartedActivity).setup().get()
        // The selector takes taps once the editor has loaded the key and set it up with the vaults.
        val selectorCallback = VaultSelectorView::class.java.getDeclaredField("callback").apply { isAccessible = true }
        idleUntil("the editor sets up the vault selector") {
            editor.findViewById<VaultSelectorView>(R.id.vault_selector)?.let { selectorCallback.get(it) } != null
        }

        // The vault sheet's team vault row starts the set-up.
        editor.findViewById<View>(R.id.vault_selector)!!.performClick()
        idleUntil("the vault sheet opens") { editor.supportFragmentManager.findFragmentByTag("EditorVaultSelectorBottomSheetDialogTag") != null }
        val sheet = editor.supportFragmentManager.findFragmentByTag("EditorVaultSelectorBottomSheetDialogTag") as EditorVaultSelectorDialog
        val rows = sheet.requireView().findViewById<RecyclerView>(R.id.vaults_recycler_view)!!
        // This is a lambda, so each poll reads the sheet's current holders after adapter updates.
        val upgradeRow = { (0 until rows.adapter!!.itemCount).map { rows.findViewHolderForAdapterPosition(it) }.firstOrNull { it is UpgradeViewHolder } }
        idleUntil("the sheet offers the team vault set-up") { upgradeRow() != null }
        upgradeRow()!!.itemView.performClick()
        // peek does not take the intent off the queue, so nextStartedActivity below still returns
        // it.
        idleUntil("the set-up opens") { shadowOf(editor).peekNextStartedActivity() != null }

        // The key is offered and chosen; continue moves it.
        val flow = Robolectric.buildActivity(NavigationPopUpWhenLargeActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
        idleUntil("the key is offered") { "Move 1 items" in flow.texts() }
        assertTrue(flow.texts().toString(), flow.texts().containsAll(listOf("SSH keys", "deploy")))
        // The clickable node is found by searching its subtree for the label, because in the
        // unmerged tree the Text sits on a child of the button. Its OnClick action is then called
        // directly.
        flow.nodes().first { it.config.getOrNull(SemanticsActions.OnClick) != null && "Move 1 items" in it.all().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { t -> t.text } }
            .config[SemanticsActions.OnClick].action!!.invoke()

        idleUntil("the result is shown") { "1 item has been moved to the team vault" in flow.texts() }
        // The result screen lists the SSH keys section with a count of 1.
        assertTrue(flow.texts().toString(), flow.texts().containsAll(listOf("SSH keys", "1")))
        idleUntil("the server holds the shared key") { server.storedObjects(email, "sshkeycrypt_set").isNotEmpty() }
        // single() requires the server to hold exactly one shared key.
        val stored = server.storedObjects(email, "sshkeycrypt_set").single()
        assertEquals(stored.toString(), generated.publicKey, stored.get("public_key")?.asString)
        // The key now lives in the team vault (Ops), here and on the server.
        assertEquals(stored.toString(), ops, stored.get("encrypted_with")?.asLong)
        // Locally, exactly one key that is not deleted must remain, and it now points at the team
        // vault.
        assertEquals(ops, ServiceContainer.getInstance().sshKeyDBAdapter.itemListWhichNotDeleted.single().encryptedWith)
    }
}
