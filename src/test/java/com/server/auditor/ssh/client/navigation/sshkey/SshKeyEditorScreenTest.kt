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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SshKeyEditorScreenTest {

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun keys() = ServiceContainer.getInstance().sshKeyDBAdapter.itemListWhichNotDeleted.map { it as SshKeyDBModel }

    @Test
    fun savesAPastedKeyUnderTheLabelTypedInTheEditor() {
        val generated = Keygen.generateSshKey(KeygenOptions().apply {
            setKeyType(3)
            setIncludePublicKey(true)
        })
        val data = EditKeyData(SshKeyDBModel("", "", generated.privateKey, ""), "paste_key_action", "", 0)
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentNavigationContainerActivity::class.java)
            .setAction("sshKeyFlow")
            .putExtras(SshKeyFlowArgs.Builder(data, "funnel").build().toBundle())
        val activity = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, intent).setup().get()
        idleUntil { keys().isNotEmpty() }

        activity.findViewById<EditText>(R.id.edit_for_title_of_public_key)!!.setText("laptop")
        activity.findViewById<android.view.View>(R.id.action_bar_save_button)!!.performClick()
        idleUntil { activity.isFinishing }

        val key = keys().single()
        assertEquals(listOf("laptop", "ED25519", generated.publicKey, generated.privateKey),
            listOf(key.label, key.keyType, key.publicKey, key.privateKey))
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(key.idInDatabase, result.resultIntent.getLongExtra("new_ssh_key_id", 0L))
    }
}
