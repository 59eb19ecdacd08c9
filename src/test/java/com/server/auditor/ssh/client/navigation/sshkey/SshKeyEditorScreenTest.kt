/*
 * Drives the SSH key editor end to end under Robolectric: saving a pasted key, sharing and saving
 * its public key, surviving recreation with the share sheet open, showing a stored certificate,
 * and importing a private key for a certificate. Keys come from Keygen. They are either handed in
 * through SshKeyFlowArgs in the launch intent, or stored first through the ServiceContainer API
 * adapters and reached by walking splash, drawer and Keychain list. The screens load in the
 * background, so each step polls with idleUntil until a view shows the expected state, instead of
 * relying on one looper drain.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.wrappers.options.KeygenOptions
import keyflow.SshKeyFlowArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.net.Uri
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import java.io.File
import android.widget.TextView
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel

@RunWith(RobolectricTestRunner::class)
class SshKeyEditorScreenTest {

    /**
     * Drains the main looper every 20 ms until the condition holds or 30 seconds pass. A timeout
     * returns silently, so the assertion that follows is what reports a state never reached.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Reads every non-deleted key row and casts each to SshKeyDBModel; the cast throws if the
     * adapter returns any other type.
     */
    private fun keys() = ServiceContainer.getInstance().sshKeyDBAdapter.itemListWhichNotDeleted.map { it as SshKeyDBModel }

    @Test
    fun savesAPastedKeyUnderTheLabelTypedInTheEditor() {
        // The public key is requested as well, so the test can compare it with the public key the
        // editor derives and stores.
        val generated = Keygen.generateSshKey(KeygenOptions().apply {
            setKeyType(3)
            setIncludePublicKey(true)
        })
        // Only the private key is given and the label and public key are empty, so the saved label
        // must come from the text typed in and the public key from the private key.
        val data = EditKeyData(SshKeyDBModel("", "", generated.privateKey, ""), "paste_key_action", "", 0)
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentNavigationContainerActivity::class.java)
            .setAction("sshKeyFlow")
            .putExtras(SshKeyFlowArgs.Builder(data, "funnel").build().toBundle())
        val activity = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, intent).setup().get()
        // The editor stores the key in the background and takes its id after; the vault row,
        // hidden for a free account, is set last, when that load ends.
        idleUntil { activity.findViewById<android.view.View>(R.id.vault_selector)?.visibility == android.view.View.GONE }

        activity.findViewById<EditText>(R.id.edit_for_title_of_public_key)!!.setText("laptop")
        activity.findViewById<android.view.View>(R.id.action_bar_save_button)!!.performClick()
        // Saving runs off the main thread; the activity finishing marks that the row is written
        // and the result is set.
        idleUntil { activity.isFinishing }

        // single() also proves the save wrote exactly one row, not a duplicate.
        val key = keys().single()
        assertEquals(listOf("laptop", "ED25519", generated.publicKey, generated.privateKey),
            listOf(key.label, key.keyType, key.publicKey, key.privateKey))
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The caller gets the stored row's id back under "new_ssh_key_id".
        assertEquals(key.idInDatabase, result.resultIntent.getLongExtra("new_ssh_key_id", 0L))
    }

    /** Launcher -> main screen -> Keychain -> a tap on the key's row: its editor. */
    private fun openKeyEditor(checkList: (RecyclerView) -> Unit = {}) = openKeyEditorController(checkList).get()

    /**
     * Feeds the splash's next started activity to the drawer activity and selects Keychain from
     * the navigation menu. It then measures and lays out the list at 800 by 1600 and taps adapter
     * position 1, the row the tests treat as their stored key. The editor intent this starts
     * becomes a new controller, which the caller may recreate.
     */
    private fun openKeyEditorController(checkList: (RecyclerView) -> Unit = {}): ActivityController<FragmentNavigationContainerActivity> {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        // The drawer is opened and closed without animation, so no frames need to run around the
        // menu selection.
        drawerLayout.openDrawer(GravityCompat.START, false)
        drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(R.id.keychains_nav_item))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        shadowOf(Looper.getMainLooper()).idle()
        val keys = drawer.supportFragmentManager.findFragmentById(R.id.content_frame)!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        // Without an explicit measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        keys.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        keys.layout(0, 0, 800, 1600)
        // checkList sees the laid-out list before the tap, so a test can assert on a row while it
        // is still on screen.
        checkList(keys)
        // Clicks the row's clickable_layout when the row has one, else the whole item view.
        keys.findViewHolderForAdapterPosition(1)!!.itemView.let { it.findViewById(R.id.clickable_layout) ?: it }.performClick()
        return Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, shadowOf(drawer).nextStartedActivity).setup()
    }

    /**
     * Looks through the top-level fragments and one level of their child fragments for an added
     * fragment with that tag, so a bottom sheet shown from a child manager is found too. It
     * returns null once the sheet is removed.
     */
    private fun FragmentNavigationContainerActivity.sheet(tag: String) = supportFragmentManager.fragments
        .flatMap { listOf(it) + it.childFragmentManager.fragments }
        .firstOrNull { it.tag == tag && it.isAdded }

    private fun FragmentNavigationContainerActivity.shareSheet() = sheet("ShareSshKeyModalActionBottomSheet")

    /** A tap on the public key opens its sheet; a tap on one of the sheet's rows. */
    private fun FragmentNavigationContainerActivity.tapSheetRow(row: Int) {
        // The click listener appears only once the key has loaded; a click before that would do
        // nothing.
        idleUntil { findViewById<View>(R.id.public_key_layout)?.hasOnClickListeners() == true }
        findViewById<View>(R.id.public_key_layout)!!.performClick()
        // The sheet's view exists only after its transaction runs, so the looper is pumped until
        // it does.
        idleUntil { shareSheet()?.view != null }
        shareSheet()!!.requireView().findViewById<View>(row)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theKeysShareSendsItsTextAndSaveToFileWritesItToTheDocumentPicked() {
        val generated = Keygen.generateSshKey(KeygenOptions().apply { setKeyType(3); setIncludePublicKey(true) })
        // The key is stored before the app starts, so the Keychain list shows it.
        ServiceContainer.getInstance().sshKeyApiAdapter.postItem(SshKeyDBModel("deploy", null, generated.privateKey, generated.publicKey))
        val editor = openKeyEditor()

        editor.tapSheetRow(R.id.share_key_share)
        // Share goes through a chooser that wraps an ACTION_SEND whose text is the public key.
        val chooser = shadowOf(editor).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(Intent.ACTION_SEND, generated.publicKey), listOf(send.action, send.getStringExtra(Intent.EXTRA_TEXT)))

        editor.tapSheetRow(R.id.share_key_save)
        val create = shadowOf(editor).nextStartedActivityForResult.intent
        // Save to file asks for a new document titled from the key's label plus ".pub", so
        // "deploy" becomes "deploy.pub".
        assertEquals(listOf(Intent.ACTION_CREATE_DOCUMENT, "deploy.pub"), listOf(create.action, create.getStringExtra(Intent.EXTRA_TITLE)))
        val file = File.createTempFile("deploy", ".pub")
        // The picked document comes back as a file uri. The editor writes to it in the background,
        // hence the poll on the file's content.
        shadowOf(editor).receiveResult(create, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idleUntil { file.readText().isNotEmpty() }
        // trim() tolerates a line break written after the key.
        assertEquals(generated.publicKey, file.readText().trim())
    }

    /** The public key's sheet, open while the device turns, closes instead of crashing the editor. */
    @Test
    fun theKeysSheetClosesWhenTheEditorIsRecreated() {
        val generated = Keygen.generateSshKey(KeygenOptions().apply { setKeyType(3); setIncludePublicKey(true) })
        ServiceContainer.getInstance().sshKeyApiAdapter.postItem(SshKeyDBModel("deploy", null, generated.privateKey, generated.publicKey))
        // The controller is kept so the same editor can be recreated as on a configuration change.
        val controller = openKeyEditorController()
        val editor = controller.get()
        idleUntil { editor.findViewById<View>(R.id.public_key_layout)?.hasOnClickListeners() == true }
        editor.findViewById<View>(R.id.public_key_layout)!!.performClick()
        idleUntil { editor.shareSheet()?.view != null }

        // recreate destroys the activity and builds a new one from saved state; the sheet must not
        // come back in the new instance.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(controller.get().shareSheet())
    }

    @Test
    fun aReopenedKeyShowsItsCertificateInTheListAndTheEditor() {
        val generated = Keygen.generateSshKey(KeygenOptions().apply { setKeyType(3); setIncludePublicKey(true) })
        val container = ServiceContainer.getInstance()
        // keyType is set so the list footer has a type to show next to the certificate mark.
        val key = container.sshKeyApiAdapter.postItem(SshKeyDBModel("deploy", null, generated.privateKey, generated.publicKey).apply { keyType = "ED25519" })
        val certificate = "ssh-ed25519-cert-v01@openssh.com AAAAIHNzaC1lZDI1NTE5LWNlcnQtdjAxQG9wZW5zc2guY29t deploy"
        container.sshCertificateApiAdapter.postItem(SshCertificateDBModel(certificate, key, false))

        val editor = openKeyEditor { keys ->
            val row = keys.findViewHolderForAdapterPosition(1)!!.itemView
            // Checked in the list before the tap: the footer joins the key type and the word
            // certificate.
            assertEquals("Type ED25519, certificate", row.findViewById<TextView>(R.id.footer_text)!!.text.toString())
        }
        idleUntil { editor.findViewById<TextView>(R.id.certificate_material)?.text?.toString() == certificate }
        assertEquals(certificate, editor.findViewById<TextView>(R.id.certificate_material)!!.text.toString())
        // Once a certificate is present, the add-certificate button is hidden.
        assertEquals(View.GONE, editor.findViewById<View>(R.id.add_certificate_button)!!.visibility)
    }

    /** A certificate's editor takes its private key from a key file; the public key is read from it. */
    @Test
    fun aPrivateKeyImportedForACertificateShowsItsPublicKey() {
        val generated = Keygen.generateSshKey(KeygenOptions().apply { setKeyType(3); setIncludePublicKey(true) })
        val certificate = "ssh-ed25519-cert-v01@openssh.com AAAAIHNzaC1lZDI1NTE5LWNlcnQtdjAxQG9wZW5zc2guY29t deploy"
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentNavigationContainerActivity::class.java)
            .setAction("sshKeyFlow")
            .putExtras(SshKeyFlowArgs.Builder(EditKeyData(null, "import_certificate_action", certificate, 0), "funnel").build().toBundle())
        val editor = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, intent).setup().get()
        idleUntil { editor.findViewById<View>(R.id.add_private_key_button)?.visibility == View.VISIBLE }
        editor.findViewById<View>(R.id.add_private_key_button)!!.performClick()
        idleUntil { editor.sheet("AddSshKeyModalActionBottomSheet")?.view != null }
        // The sheet's third option starts the file import, which the test answers through an
        // activity result.
        editor.sheet("AddSshKeyModalActionBottomSheet")!!.requireView().findViewById<View>(R.id.third_option_action)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val chooser = shadowOf(editor).nextStartedActivityForResult
        val file = EditKeyData(SshKeyDBModel("", "", generated.privateKey, ""), "import_key_action", "", 0)
        // The chosen file comes back as an EditKeyData under "sshKeyData" carrying only the
        // private key, so the public key shown must be derived from it.
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().putExtra("sshKeyData", file))
        idleUntil { editor.findViewById<TextView>(R.id.ssh_public_key_value)?.text?.toString() == generated.publicKey }
        assertEquals(generated.publicKey, editor.findViewById<TextView>(R.id.ssh_public_key_value)!!.text.toString())
    }
}
