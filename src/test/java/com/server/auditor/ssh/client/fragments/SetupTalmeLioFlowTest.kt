package com.server.auditor.ssh.client.fragments

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.db.lastconnection.VaultEntity
import app.di.ServiceContainer
import app.vault.ui.UpgradeViewHolder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import com.server.auditor.ssh.client.room.AppDatabase
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.widget.EditorVaultSelectorDialog
import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.wrappers.options.KeygenOptions
import keyflow.SshKeyFlowArgs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.SyncApiSettings
import syncserver.SyncServer

/** The key editor's team vault set-up: the key is chosen, moved to the team vault and synced. */
@RunWith(RobolectricTestRunner::class)
class SetupTalmeLioFlowTest {

    private val email = "ada@example.com"
    private val server = SyncServer().apply { start(0) }
    private val token = server.register(email)

    init {
        TermiusStorage.getInstance().also {
            SyncApiSettings(it).baseUrl = server.baseUrl()
            it.setApiKey(ApiKey(email, token, null, null))
        }
    }

    @After
    fun stopServer() = server.stop()

    private fun idleUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what, condition())
    }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    private fun SemanticsNode.texts() = all().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

    private fun composeNodes(activity: FragmentActivity): SemanticsNode {
        val view = activity.findViewById<ComposeView>(R.id.compose_view)!!
        return (view.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode
    }

    @Test
    fun aKeyMovedFromTheEditorIsSharedInTheTeamVault() {
        runBlocking {
            val vaults = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).vaultDao()
            vaults.insert(VaultEntity(name = "Personal", remoteId = 1, originalKey = 7, role = "Owner", isDefault = true, isChecked = true))
            vaults.insert(VaultEntity(name = "Ops", remoteId = 2, originalKey = 42, role = "Owner", isDefault = false, isChecked = true))
        }
        val generated = Keygen.generateSshKey(KeygenOptions().apply { setKeyType(3); setIncludePublicKey(true) })
        val data = EditKeyData(SshKeyDBModel("", "", generated.privateKey, ""), "paste_key_action", "", 0)
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentNavigationContainerActivity::class.java)
            .setAction("sshKeyFlow").putExtras(SshKeyFlowArgs.Builder(data, "funnel").build().toBundle())
        val editor = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, intent).setup().get()
        val keys = { ServiceContainer.getInstance().sshKeyDBAdapter.itemListWhichNotDeleted }
        idleUntil("the pasted key is saved") { keys().isNotEmpty() }

        // The vault sheet's team vault row starts the set-up.
        editor.findViewById<View>(R.id.vault_selector)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = editor.supportFragmentManager.findFragmentByTag("EditorVaultSelectorBottomSheetDialogTag") as EditorVaultSelectorDialog
        val rows = sheet.requireView().findViewById<RecyclerView>(R.id.vaults_recycler_view)!!
        idleUntil("the sheet offers the team vault") { (0 until rows.adapter!!.itemCount).any { rows.findViewHolderForAdapterPosition(it) is UpgradeViewHolder } }
        (0 until rows.adapter!!.itemCount).map { rows.findViewHolderForAdapterPosition(it) }.first { it is UpgradeViewHolder }!!.itemView.performClick()
        idleUntil("the set-up opens") { shadowOf(editor).peekNextStartedActivity() != null }

        val flow = Robolectric.buildActivity(NavigationPopUpWhenLargeActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
        idleUntil("the key is offered") { composeNodes(flow).texts().contains("Move 1 items") }
        assertTrue(composeNodes(flow).texts().toString(), composeNodes(flow).texts().contains("SSH keys"))
        composeNodes(flow).all().first { it.config.getOrNull(SemanticsActions.OnClick) != null && "Move 1 items" in it.texts() }
            .config[SemanticsActions.OnClick].action!!.invoke()

        idleUntil("the result is shown") { composeNodes(flow).texts().contains("1 item has been moved to the team vault") }
        idleUntil("the server holds the shared key") { server.storedObjects(email, "sshkeycrypt_set").isNotEmpty() }
        val stored = server.storedObjects(email, "sshkeycrypt_set").single()
        assertEquals(generated.publicKey, stored.get("public_key")?.asString)
        assertEquals(42L, stored.get("encrypted_with").asLong)
    }
}
