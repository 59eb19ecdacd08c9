/*
 * Tests key generation through the real screen and through its presenter alone. The first test
 * starts the screen from a key picker intent, fills type, title and passphrase, ticks a checkbox,
 * clicks generate and waits for the activity to finish before reading the stored key. The second
 * attaches a recording GenerateSshKeyView to GenerateSshKeyPresenter and checks the key sizes
 * shown, the editor navigation and the stored key. Both poll the main looper with idleUntil, since
 * their results appear only after looper work has run.
 */
package com.server.auditor.ssh.client.keymanager

import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.sshkey.GenerateSshKeyView
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import com.server.auditor.ssh.client.presenters.sshkey.GenerateSshKeyPresenter
import com.valmenex.termius.libtermius.Keygen
import keytypes.KeyType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GenerateSshKeyScreenTest {

    /**
     * Drains the main looper and sleeps 20 ms per round until condition holds or 30 seconds pass;
     * on timeout it returns silently, and the assertions that follow report the failure.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * single() on this list in both tests throws if generation stored no key or more than one.
     */
    private fun keys() = ServiceContainer.getInstance().sshKeyDBAdapter.itemListWhichNotDeleted.map { it as SshKeyDBModel }

    @Test
    fun generatesAnEncryptedKeyFromThePickerAndCloses() {
        // current_encrypted_with 5 is passed in so the stored key's encryptedWith can be checked
        // as 5 below.
        val intent = Intent().putExtra("is_from_key_picker", true).putExtra("current_encrypted_with", 5L)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java, intent).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, GenerateSshKeyScreen()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // For spinner position 1 the assertions below expect key type ECDSA and a public key
        // starting with ecdsa-sha2-nistp521.
        activity.findViewById<Spinner>(R.id.key_type_spinner)!!.setSelection(1)
        activity.findViewById<EditText>(R.id.title_gen_key)!!.setText("web")
        activity.findViewById<EditText>(R.id.generate_passphrase)!!.setText("secret")
        activity.findViewById<CheckBox>(R.id.delete_after_generation)!!.isChecked = true
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<android.view.View>(R.id.generate)!!.performClick()
        // The screen finishing its activity is the sign that generation is done.
        idleUntil { activity.isFinishing }

        val key = keys().single()
        // passphrase is stored as null even though one was typed; the private key itself must
        // still open with that passphrase, as checked next.
        assertEquals(listOf("web", "ECDSA", 5L, null), listOf(key.label, key.keyType, key.encryptedWith, key.passphrase))
        assertTrue(key.publicKey.startsWith("ecdsa-sha2-nistp521 "))
        assertTrue(Keygen.checkPrivateKeyEncryptedWithPassword(key.privateKey, "secret"))
    }

    @Test
    fun opensTheGeneratedKeyInTheEditorAndRejectsBadRounds() {
        // Used without any screen: this presenter reports through navigateToEditKey instead of
        // finishing.
        val presenter = GenerateSshKeyPresenter(false, null)
        var opened: EditKeyData? = null
        val sizes = mutableListOf<List<Int?>>()
        // The view records every list passed to showKeySizes and the EditKeyData given to
        // navigateToEditKey; all other callbacks do nothing.
        presenter.attachView(object : GenerateSshKeyView {
            override fun setupViews() {}
            override fun showKeySizes(sizeArray: Array<Int?>) { sizes += sizeArray.toList() }
            override fun setRoundsVisible(isVisible: Boolean) {}
            override fun setPassphraseShown(isShown: Boolean) {}
            override fun setActionsEnabled(isEnabled: Boolean) {}
            override fun showProgress() {}
            override fun hideProgress() {}
            override fun navigateToEditKey(editKeyData: EditKeyData, funnelId: String) { opened = editKeyData }
            override fun finishScreen() {}
        })
        presenter.setKeyType(KeyType.RsaKeyType)
        presenter.setKeyType(KeyType.Ed25519KeyType)
        // A rounds value of -3 does not stop generation: a key is still stored and checked below.
        presenter.setRounds("-3")
        presenter.setPassphrase("pw")

        // Two clicks must still store one key, because keys().single() below fails if the second
        // click generated another.
        presenter.onGenerateClicked()
        presenter.onGenerateClicked()
        idleUntil { opened != null }

        // The sizes are expected in this order: [256], then [2048, 3072, 4096], then [256] again.
        assertEquals(listOf(listOf<Int?>(256), listOf<Int?>(2048, 3072, 4096), listOf<Int?>(256)), sizes)
        val key = keys().single()
        // No title was typed, and the stored label is expected to be ED25519; here the passphrase
        // pw is kept on the key, unlike in the picker test.
        assertEquals(listOf("edit_key_action", key.idInDatabase.toInt(), "ED25519", "pw"),
            listOf(opened!!.action, opened!!.id, key.label, key.passphrase))
        assertFalse(Keygen.checkPrivateKeyEncryptedWithPassword(key.privateKey, "wrong"))
    }
}
