/*
 * Drives the main drawer screen end to end under Robolectric, following key and identity jobs
 * through the keychain page. Each test boots through the splash activity into the drawer activity
 * and switches pages through the drawer menu. Flow activities that the drawer starts are built by
 * hand from the captured intent and driven through their views. finishFlow then hands each flow's
 * result back to the drawer so the list reloads. Assertions check both the local key database and
 * freshly bound list rows. Background work is waited on by polling the main looper, and tests that
 * need an account run inside signedIn against a local sync server.
 */
package app.ui.keys

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import app.history.HistoryFragment
import android.net.Uri
import android.os.Environment
import com.server.auditor.ssh.client.keymanager.SshKeyChooserActivity
import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.wrappers.options.KeygenOptions
import java.io.File
import org.robolectric.shadows.ShadowEnvironment
import com.server.auditor.ssh.client.widget.EditorVaultSelectorDialog
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.hardware.biometrics.BiometricManager
import androidx.core.view.isVisible
import app.di.ServiceLocator
import app.hostmenu.VaultFilterMenu
import app.identity.PublicKeysFragment
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.StorePublicKeyRequestBody
import org.junit.Assert.assertNotNull
import securitykey.SecurityKeyActivity
import settings.LoginSettings
import settings.SyncApiSettings
import syncserver.SyncServer
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeychainJobsTest {

    /**
     * Drains the main looper so posted UI work, fragment transactions and LiveData deliveries run
     * before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls the condition for up to 30 seconds, draining the looper and sleeping 20 ms between
     * checks so background threads get time to post results. It returns quietly on timeout, so a
     * stalled wait shows up as the next assertion or a !! failing.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
    }

    /**
     * Builds the drawer activity from the exact intent the splash activity started, so the drawer
     * gets whatever extras a real launch would pass it.
     */
    private fun launch(): SshNavigationDrawerActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        val next = shadowOf(splash).nextStartedActivity
        return Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, next).setup().get().also { idle() }
    }

    /**
     * Feeds the menu item straight to the activity's selection handler, opening the drawer before
     * and closing it after without animation, the way a tap would.
     */
    private fun SshNavigationDrawerActivity.page(itemId: Int) {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.openDrawer(GravityCompat.START, false)
        onNavigationItemSelected(findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(itemId))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        idle()
    }

    /**
     * Header text of every row; a row without a header_text view gives null in rowTexts and fails
     * here on the !!.
     */
    private fun SshNavigationDrawerActivity.rows(): List<String> = rowTexts(R.id.header_text).map { it!! }

    /**
     * Unlike rows, this keeps nulls, so indexes still match adapter positions when some rows have
     * no footer.
     */
    private fun SshNavigationDrawerActivity.footers(): List<String?> = rowTexts(R.id.footer_text)

    /**
     * Binds every adapter position into a fresh view holder instead of reading laid-out children,
     * so rows that would be off screen are read too. The result has one entry per position, with
     * null where the row has no view with textId.
     */
    private fun SshNavigationDrawerActivity.rowTexts(textId: Int): List<String?> {
        val recycler = supportFragmentManager.findFragmentById(R.id.content_frame)!!.requireView()
            .findViewById<RecyclerView>(R.id.recycler_view)!!
        val adapter = recycler.adapter!!
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position))
            // The adapter is typed with a star projection, so it must be cast before it accepts a
            // plain ViewHolder for binding.
            @Suppress("UNCHECKED_CAST")
            (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(textId)?.text?.toString()
        }
    }

    /**
     * Clicking needs a laid-out holder, so the list is given a fixed 800 by 1600 size first. A
     * position that does not fit in that height has no holder and fails on the !! in row.
     */
    private fun SshNavigationDrawerActivity.tapRow(position: Int) {
        val recycler = supportFragmentManager.findFragmentById(R.id.content_frame)!!.requireView()
            .findViewById<RecyclerView>(R.id.recycler_view)!!
        recycler.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 800, 1600)
        recycler.row(position).performClick()
        idle()
    }

    /**
     * The row's clickable_layout child, where present, is the view that carries the click handler;
     * other rows fall back to the whole item view.
     */
    private fun RecyclerView.row(position: Int): View {
        val itemView = findViewHolderForAdapterPosition(position)!!.itemView
        return itemView.findViewById(R.id.clickable_layout) ?: itemView
    }

    /** Runs the started flow activity to its end and hands its result back to the main screen. */
    private fun SshNavigationDrawerActivity.finishFlow(flow: Activity, started: Intent) {
        // The flow finishes itself after its save or action button, and that can happen on a
        // background-posted callback, hence the polling.
        idleUntil { flow.isFinishing }
        val result = shadowOf(flow)
        // Delivers the flow's result code and data as the answer to the intent the drawer started,
        // taking the same result path a real return would.
        shadowOf(this).receiveResult(started, result.resultCode, result.resultIntent)
        idle()
    }

    /**
     * Non-deleted keys in the local database; the cast fails if the adapter ever returns another
     * model type.
     */
    private fun keys() = ServiceContainer.getInstance().sshKeyDBAdapter.itemListWhichNotDeleted.map { it as SshKeyDBModel }

    @Test
    fun openingTheDrawerAfterLeavingTheKeychainKeepsTheApp() {
        // Visits five pages in a row and then opens the drawer again; the history page must still
        // be the content fragment afterwards.
        val drawer = launch()
        listOf(R.id.hosts_nav_item, R.id.terminals_nav_item, R.id.pf_rules_nav_item, R.id.keychains_nav_item, R.id.histories_nav_item)
            .forEach { drawer.page(it) }

        drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!.openDrawer(GravityCompat.START, false)
        idle()

        assertTrue(drawer.supportFragmentManager.findFragmentById(R.id.content_frame) is HistoryFragment)
    }

    @Test
    fun generatedKeyIsListedAndATapOpensItForRenaming() {
        val drawer = launch()
        drawer.page(R.id.keychains_nav_item)

        drawer.findViewById<View>(R.id.add_key_button)!!.performClick()
        idle()
        // The add sheet is a child fragment of the keychain page under the tag key_options, not of
        // the activity.
        val sheet = drawer.supportFragmentManager.findFragmentById(R.id.content_frame)!!.childFragmentManager
            .findFragmentByTag("key_options") as KeyOptionsFragment
        sheet.requireView().findViewById<View>(R.id.generate_ssh_key_action)!!.performClick()
        // The generate row starts a container activity whose intent action selects the screen, so
        // the action is checked before building it.
        val started = shadowOf(drawer).nextStartedActivity
        assertEquals("generateSshKey", started.action)
        val generator = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, started).setup().get()
        idle()
        generator.findViewById<EditText>(R.id.title_gen_key)!!.setText("deploy")
        generator.findViewById<View>(R.id.generate)!!.performClick()
        // Key generation finishes asynchronously, and the save button only exists once the result
        // screen is shown.
        idleUntil { generator.findViewById<View>(R.id.action_bar_save_button) != null }
        generator.findViewById<View>(R.id.action_bar_save_button)!!.performClick()
        drawer.finishFlow(generator, started)
        // Position 0 is the Keys section header, so the new key is row 1.
        assertEquals(listOf("Keys", "deploy"), drawer.rows())

        drawer.tapRow(1)
        val edit = shadowOf(drawer).nextStartedActivity
        val editor = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, edit).setup().get()
        // The editor loads the key asynchronously; editing before the stored title arrives would
        // be overwritten.
        idleUntil { editor.findViewById<EditText>(R.id.edit_for_title_of_public_key)?.text?.toString() == "deploy" }
        editor.findViewById<EditText>(R.id.edit_for_title_of_public_key)!!.setText("laptop")
        editor.findViewById<View>(R.id.action_bar_save_button)!!.performClick()
        drawer.finishFlow(editor, edit)

        assertEquals(listOf("laptop"), keys().map { it.label })
        assertEquals(listOf("Keys", "laptop"), drawer.rows())
    }

    @Test
    fun anImportedKeyFileIsSavedAndListed() {
        // Creates a real private key in-process with the key library, so the import parses genuine
        // key material.
        val generated = Keygen.generateSshKey(KeygenOptions().apply {
            setKeyType(3)
            setIncludePublicKey(true)
        })
        val file = File.createTempFile("id_ed25519", "").apply { writeText(generated.privateKey) }
        // External storage is reported as mounted before any activity starts, so the import path
        // sees usable storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val drawer = launch()
        drawer.page(R.id.keychains_nav_item)

        drawer.findViewById<View>(R.id.add_key_button)!!.performClick()
        idle()
        val sheet = drawer.supportFragmentManager.findFragmentById(R.id.content_frame)!!.childFragmentManager
            .findFragmentByTag("key_options") as KeyOptionsFragment
        sheet.requireView().findViewById<View>(R.id.import_key_action)!!.performClick()
        // The import row starts the chooser for a result, so the started request, not just its
        // intent, is captured.
        val choose = shadowOf(drawer).nextStartedActivityForResult
        val chooser = Robolectric.buildActivity(SshKeyChooserActivity::class.java, choose.intent).setup().get()
        val picker = shadowOf(chooser).nextStartedActivityForResult
        // Answers the chooser's file picker with the temp file's URI, as if the user had picked
        // it.
        shadowOf(chooser).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        drawer.finishFlow(chooser, choose.intent)

        // After the chooser returns, the drawer starts a second flow to edit the imported key
        // before it is saved.
        val flow = shadowOf(drawer).nextStartedActivity
        assertEquals("sshKeyFlow", flow.action)
        val editor = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, flow).setup().get()
        // The vault row, hidden for a free account, is set last, when the editor has stored the key.
        idleUntil { editor.findViewById<View>(R.id.vault_selector)?.visibility == View.GONE }
        editor.findViewById<EditText>(R.id.edit_for_title_of_public_key)!!.setText("imported")
        editor.findViewById<View>(R.id.action_bar_save_button)!!.performClick()
        drawer.finishFlow(editor, flow)

        // The stored public key must equal the one the library produced, showing it was derived
        // from the imported private key.
        assertEquals(listOf(generated.publicKey), keys().map { it.publicKey })
        assertEquals(listOf("Keys", "imported"), drawer.rows())
    }

    /**
     * Same measure, layout and click as tapRow, for a list that is not the page's main list, such
     * as the identity key picker.
     */
    private fun RecyclerView.tap(position: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 800, 1600)
        row(position).performClick()
        idle()
    }

    @Test
    fun aNewIdentityGetsItsKeyFromThePickerAndOpensFilledOnTap() {
        // The key is stored before launch; postItem's return value is its local id, which the
        // saved identity must reference.
        val key = ServiceContainer.getInstance().sshKeyApiAdapter.postItem(SshKeyDBModel("deploy", null, "private", "public"))
        val drawer = launch()
        drawer.page(R.id.keychains_nav_item)
        drawer.findViewById<View>(R.id.add_key_button)!!.performClick()
        idle()
        val sheet = drawer.supportFragmentManager.findFragmentById(R.id.content_frame)!!.childFragmentManager
            .findFragmentByTag("key_options") as KeyOptionsFragment
        sheet.requireView().findViewById<View>(R.id.add_identity_action)!!.performClick()
        idle()

        // Adding an identity replaces the content fragment in the drawer activity itself rather
        // than starting a flow activity.
        val editor = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as IdentityEditorFragment
        drawer.findViewById<EditText>(R.id.identity_title)!!.setText("web")
        drawer.findViewById<EditText>(R.id.identity_username)!!.setText("root")
        drawer.findViewById<EditText>(R.id.identity_password)!!.setText("pw")
        drawer.findViewById<View>(R.id.identity_key)!!.performClick()
        idle()
        // The picker is a child fragment of the identity editor; row 0 is the only key, deploy.
        editor.childFragmentManager.findFragmentById(R.id.identity_key_picker)!!.requireView()
            .findViewById<RecyclerView>(R.id.recycler_view)!!.tap(0)
        assertEquals("deploy", drawer.findViewById<TextView>(R.id.identity_key)!!.text.toString())
        drawer.findViewById<View>(R.id.identity_save)!!.performClick()
        idle()

        val saved = ServiceContainer.getInstance().identityDBAdapter.itemListWhichNotDeleted.single()
        assertEquals(listOf("web", "root", "pw", key), listOf(saved.title, saved.username, saved.password, saved.sshKeyId))
        // Identities are listed in their own section ahead of the Keys section, so the identity is
        // row 1.
        assertEquals(listOf("Identities", "web", "Keys", "deploy"), drawer.rows())

        drawer.tapRow(1)
        assertTrue(drawer.supportFragmentManager.findFragmentById(R.id.content_frame) is IdentityEditorFragment)
        // Reopening the identity must fill the title, the username and the chosen key's label from
        // the saved record.
        assertEquals(listOf("web", "root", "deploy"), listOf(R.id.identity_title, R.id.identity_username, R.id.identity_key)
            .map { drawer.findViewById<TextView>(it)!!.text.toString() })
    }

    @Test
    fun aLongPressedKeyMovesIntoTheVaultPickedForIt() = signedIn { server ->
        // The account's team vault comes down with the launch's full sync.
        val ops = server.addVault("ada@example.com", "Ops")
        val key = ServiceContainer.getInstance().sshKeyApiAdapter.postItem(SshKeyDBModel("deploy", null, "private", "public"))
        val drawer = launch()
        // The stored last-sync time is set only when a sync has completed, which marks the
        // launch's first sync as done.
        idleUntil { TermiusStorage.getInstance().keyValueRepository.getString("last_sync_datetime", null) != null }
        // The list reloads once the sync has ended; a selection made before that reload would be lost.
        idleUntil { !TermiusStorage.getInstance().isSyncing && ServiceContainer.getInstance().sshKeyDBAdapter.getItemByLocalId(key)!!.idOnServer != SyncableModel.NO_ID_ON_SERVER }
        // A few more drain-and-sleep passes let callbacks posted after the sync ended settle
        // before the page opens.
        repeat(5) { Thread.sleep(40); idle() }
        drawer.page(R.id.keychains_nav_item)
        val keychain = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as KeychainFragment
        val recycler = keychain.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        recycler.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 800, 1600)
        // A long press on the key row, row 1 after the header, starts the list's selection mode.
        recycler.row(1).performLongClick()
        idle()

        // The move action is invoked directly on the fragment with no action mode; the handler is
        // expected to act on the current selection.
        keychain.onActionItemClicked(null, RoboMenuItem(R.id.move_to_vault))
        idle()
        val dialog = drawer.supportFragmentManager.findFragmentByTag("EditorVaultSelectorBottomSheetDialogTag") as EditorVaultSelectorDialog
        val vaults = dialog.requireView().findViewById<RecyclerView>(R.id.vaults_recycler_view)!!
        // The vault list fills asynchronously, so the test polls until a laid-out row shows the
        // team vault's name.
        idleUntil { (0 until vaults.adapter!!.itemCount).any { vaults.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.vault_name)?.text?.toString() == "Ops" } }
        (0 until vaults.adapter!!.itemCount).map { vaults.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.vault_name)?.text?.toString() == "Ops" }.performClick()
        idle()

        // Moving re-keys the stored record: its encryptedWith must now be the picked vault's id.
        assertEquals(ops, ServiceContainer.getInstance().sshKeyDBAdapter.getItemByLocalId(key)!!.encryptedWith)
        assertEquals(listOf("Keys", "deploy"), drawer.rows())
    }

    /** Taps a row of the keychain's "+" sheet; the key screens start as a flow activity. */
    private fun SshNavigationDrawerActivity.addKey(action: Int): Intent {
        findViewById<View>(R.id.add_key_button)!!.performClick()
        idle()
        val sheet = supportFragmentManager.findFragmentById(R.id.content_frame)!!.childFragmentManager
            .findFragmentByTag("key_options") as KeyOptionsFragment
        sheet.requireView().findViewById<View>(action)!!.performClick()
        // Gives the intent of the flow activity the tapped row started, or null if none was
        // started.
        return shadowOf(this).nextStartedActivity
    }

    /** Signs in to a stand-in sync server; the block runs while it serves. */
    private fun signedIn(block: (SyncServer) -> Unit) {
        // The server runs both the sync API and the login service; both addresses are written into
        // settings before the block launches anything.
        val server = SyncServer().apply { start(0); startLogin(0) }
        try {
            val storage = TermiusStorage.getInstance()
            SyncApiSettings(storage).baseUrl = server.baseUrl()
            LoginSettings(storage).address = server.loginAddress()
            // register returns the token stored as the account's API key, so the app is signed in
            // without going through the login screens.
            storage.apiKey = ApiKey("ada@example.com", server.register("ada@example.com", "correct horse"), null, null)
            storage.setSyncEnabled(true) // as a sign-in leaves it
            block(server)
        } finally {
            // Stopping in finally keeps a failed block from leaving the server running into later
            // tests.
            server.stop()
        }
    }

    @Test
    fun aBiometricKeyIsMadeInTheKeystoreSavedAndListed() {
        // The biometric manager shadow reports strong biometrics as available, so the biometric
        // key option can go ahead.
        Shadow.extract<ShadowBiometricManager>(RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)).apply {
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
        val drawer = launch()
        drawer.page(R.id.keychains_nav_item)

        val started = drawer.addKey(R.id.generate_biometric_key_action)
        assertEquals("generateBiometricKey", started.action)
        val flow = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, started).setup().get()
        idle()
        flow.findViewById<EditText>(R.id.key_title_edit)!!.setText("phone")
        flow.findViewById<View>(R.id.generate_button)!!.performClick()
        // After generation the flow shows a label field filled with the entered title; waiting for
        // it shows the key exists.
        idleUntil { flow.findViewById<EditText>(R.id.label_edit)?.text?.toString() == "phone" }
        flow.findViewById<View>(R.id.action_button)!!.performClick()
        drawer.finishFlow(flow, started)

        assertNotNull(keys().single().biometricAlias)
        assertEquals(listOf("Keys", "phone"), drawer.rows())
    }

    @Test
    fun aFido2KeyIsRegisteredOnTheSecurityKeySavedAndListed() {
        val drawer = launch()
        drawer.page(R.id.keychains_nav_item)

        val started = drawer.addKey(R.id.generate_fido2_key_action)
        assertEquals("generateWebAuthnKey", started.action)
        val flow = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, started).setup().get()
        idle()
        flow.findViewById<EditText>(R.id.input_name)!!.setText("yubikey")
        flow.findViewById<View>(R.id.generate_button)!!.performClick()
        // The flow asks for the security key through an IntentSender request, which the activity
        // shadow records.
        idleUntil { shadowOf(flow).lastIntentSenderRequest != null }
        val request = shadowOf(flow).lastIntentSenderRequest
        // The security key activity was started through the application context, so its intent is
        // taken from the application shadow.
        val securityKey = Robolectric.buildActivity(SecurityKeyActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        // Routes the security key activity's result back to the flow's result registry under the
        // original request code.
        flow.activityResultRegistry.dispatchResult(request.requestCode, shadowOf(securityKey).resultCode, shadowOf(securityKey).resultIntent)
        idleUntil { flow.findViewById<EditText>(R.id.edit_for_title_of_public_key)?.text?.toString() == "yubikey" }
        flow.findViewById<View>(R.id.action_bar_save_button)!!.performClick()
        drawer.finishFlow(flow, started)

        assertTrue(keys().single().publicKey.startsWith("sk-ecdsa-sha2-nistp256@openssh.com "))
        assertEquals(listOf("Keys", "yubikey"), drawer.rows())
        // Row 1's footer names the key type, which for a security-key-backed key reads Type FIDO.
        assertEquals("Type FIDO", drawer.footers()[1])
    }

    @Test
    fun theVaultFiltersUpgradeRowSendsTheBusinessVaultsRequest() = signedIn { server ->
        val drawer = launch()
        // The vault filter menu item is reached from the port forwarding page; the static menu
        // accessor returns its item.
        drawer.page(R.id.pf_rules_nav_item)
        VaultFilterMenu.getVaultFilterItem()!!.actionView!!.performClick()
        idle()
        val sheet = drawer.supportFragmentManager.findFragmentByTag("VaultSelectorBottomSheetDialogTag")!!
        val vaults = sheet.requireView().findViewById<RecyclerView>(R.id.vaults_recycler_view)!!
        // The upgrade row is the only one showing a visible external-link icon; only laid-out
        // children are searched.
        fun upgradeRow() = (0 until vaults.childCount).map { vaults.getChildAt(it) }
            .firstOrNull { it.findViewById<View>(R.id.external_link_icon)?.isVisible == true }
        idleUntil { upgradeRow() != null }
        upgradeRow()!!.performClick()
        idle()

        // Drains every started activity and keeps the last one of the popup class, because other
        // activities may be started along the way.
        val started = generateSequence { shadowOf(drawer).nextStartedActivity }.toList()
            .last { it.component?.className == NavigationPopUpWhenLargeActivity::class.java.name }
        val promo = Robolectric.buildActivity(NavigationPopUpWhenLargeActivity::class.java, started).setup().get()
        // The promo screen asks the server for the business vaults promo; the server records each
        // promo path requested by the account.
        idleUntil { "v1/promo/business-vaults/" in server.promoRequests("ada@example.com") }
        assertTrue("v1/promo/business-vaults/" in server.promoRequests("ada@example.com"))
        promo.findViewById<View>(R.id.request_info_button)!!.performClick()
        idle()
        assertTrue(promo.findViewById<View>(R.id.request_info_text)!!.isVisible)
    }

    @Test
    fun theMultiKeyRowShowsTheTeamsDevicesAndExportsTheirKeysAsASnippet() = signedIn {
        // The team name and a device key stored on the server give the multi-key screen a team
        // member with a key to show.
        TermiusStorage.getInstance().setTeamName("Ops")
        runBlocking {
            ServiceLocator.syncApiClientFactory.createAuthenticatedRestApiClient()!!
                .storePublicKey(StorePublicKeyRequestBody("ssh-ed25519 AAAAC3Nza ada"))
        }
        // The multi-key record appears as row 1 of the keychain, just after the header, and its
        // username is shown on the keys screen.
        ServiceContainer.getInstance().multiKeyApiAdapter.postItem(MultiKeyDBModel().apply { username = "deploy" })
        val drawer = launch()
        drawer.page(R.id.keychains_nav_item)
        drawer.tapRow(1)

        val screen = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as PublicKeysFragment
        val view = screen.requireView()
        // The export button appears only once the members' keys have loaded.
        idleUntil { view.findViewById<View>(R.id.export_snippet_button)!!.isVisible }
        val list = view.findViewById<RecyclerView>(R.id.public_keys_list)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 1600)
        assertEquals("deploy", view.findViewById<TextView>(R.id.username_text)!!.text.toString())
        assertEquals("ada@example.com (you)", list.findViewById<TextView>(R.id.user_name_text)!!.text.toString())
        assertEquals("Android", list.findViewById<TextView>(R.id.device_name)!!.text.toString())

        view.findViewById<View>(R.id.export_snippet_button)!!.performClick()
        // Exporting writes a snippet to the local database asynchronously, so the test waits for
        // it.
        idleUntil { ServiceContainer.getInstance().snippetDbAdapter.itemListWhichNotDeleted.isNotEmpty() }
        val snippet = ServiceContainer.getInstance().snippetDbAdapter.itemListWhichNotDeleted.single()
        assertEquals("Export multi-key public keys", snippet.title)
        // The snippet appends each member's public key to the authorized keys file.
        assertTrue(snippet.expression.contains("echo 'ssh-ed25519 AAAAC3Nza ada' >> ~/.ssh/authorized_keys"))
    }
}
