/*
 * Checks that when a saved host has neither a password nor a key, the connection flow lets the
 * user pick a stored key and links the chosen key to the host's identity. The test generates an
 * RSA key pair and makes the local server accept only that public key for user "jump". The private
 * key is stored through the key adapter in OpenSSH text form. Database rows are then added for an
 * identity, an SSH config holding the server port, the link between them, and a host pointing at
 * that config. The flow then runs: trust the host key, wait for a one-row key list, click the row,
 * and after the activity finishes compare the identity's stored key id.
 */
package com.server.auditor.ssh.client.fragments.connection

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import app.terminal.SessionStartCallback
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.valmenex.termius.libtermius.wrappers.EchoShell
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowActivity
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import org.apache.sshd.common.config.keys.KeyUtils
import org.apache.sshd.common.config.keys.PublicKeyEntry
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter
import org.apache.sshd.common.keyprovider.KeyPairProvider
import org.apache.sshd.server.auth.pubkey.PublickeyAuthenticator
import org.apache.sshd.server.shell.ShellFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class SshKeyStepTest {

    /**
     * Alternates idling the main looper with 20 ms sleeps for up to 15 s. It then asserts the
     * condition, so a timeout fails the test.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /** A saved host with neither password nor key: the flow offers the keychain; the picked key logs in and is kept on the host. */
    @Test
    fun theKeyPickedInTheFlowLogsInAndIsSavedToTheHost() {
        // A 2048-bit RSA pair: the server checks against the public half, and the app is given the
        // private half.
        val pair = KeyUtils.generateKeyPair(KeyPairProvider.SSH_RSA, 2048)
        val server = startLoopbackSshServer().apply {
            shellFactory = ShellFactory { EchoShell() }
            // Public key logins succeed only when both the user name is "jump" and the offered key
            // equals this pair's public key.
            publickeyAuthenticator = PublickeyAuthenticator { user, key, _ -> user == "jump" && KeyUtils.compareKeys(key, pair.public) }
        }
        val c = ServiceContainer.getInstance()
        // Writes the pair as OpenSSH private key text with the comment "deploy" and no encryption
        // options.
        val privateKey = ByteArrayOutputStream().also { OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(pair, "deploy", null, it) }.toString()
        // postItem returns the key's local id, which the final assertion expects to find on the
        // identity.
        val keyId = c.sshKeyApiAdapter.postItem(SshKeyDBModel("deploy", null, privateKey, PublicKeyEntry.toString(pair.public)))
        // The identity is added first so that its database id can be read for the link row below.
        val identity = IdentityDBModel("jump", "jump", null, null, false).also { c.identityDbAdapter.add(it) }
        // The port lives on the config, because the host row itself carries only the name and
        // address.
        val config = SshRemoteConfigDBModel().apply { port = server.port }.also { c.sshConfigDbAdapter.add(it) }
        c.sshConfigIdentityDbAdapter.add(SshConfigIdentityDBModel(config.idInDatabase, identity.idInDatabase))
        // add returns the host's id, which is later used to load the host through the sync
        // repository.
        val hostId = c.hostsDbAdapter.add(HostDBModel("box", "127.0.0.1", null).apply { sshConfigId = config.idInDatabase })

        // An earlier test's connection may still be held for a flow screen that it never built.
        app.di.ServiceLocator.getConnectionFlowConfig().getRequestHolder().request = null
        val controller = Robolectric.buildActivity(NewConnectionFlowActivity::class.java).setup()
        try {
            val activity = controller.get()
            SessionManager.getInstance().bindService(RuntimeEnvironment.getApplication())
            var sessionId = 0
            // The host is read back by id through the repository rather than built as an in-memory
            // model.
            TerminalConnectionManager.enqueueStartTerminalSession(c.syncRepository.getHostById(hostId), SessionStartCallback { sessionId = it })

            idleUntil { activity.findViewById<View>(R.id.fingerprint_step)!!.visibility == View.VISIBLE }
            // Nothing is asserted on the fingerprint here; trusting it only moves the flow on to
            // the key step.
            activity.findViewById<View>(R.id.trust_this_host_button)!!.performClick()

            // The key list inside the SSH key step reuses the host_list id.
            val keys = activity.findViewById<View>(R.id.ssh_key_step)!!.findViewById<RecyclerView>(R.id.host_list)!!
            // isShown needs the list and all of its parents to be visible. A count of exactly 1
            // means only the stored "deploy" key is offered.
            idleUntil { keys.isShown && keys.childCount == 1 }
            assertEquals("deploy", keys.getChildAt(0).findViewById<TextView>(R.id.header_text)!!.text.toString())
            // Clicking the row picks this key for the login.
            keys.getChildAt(0).findViewById<View>(R.id.clickable_layout)!!.performClick()

            // The activity finishes only once the flow is over, so the identity is checked after
            // that point.
            idleUntil { activity.isFinishing }
            // The identity is read again from the database, so this checks the stored link rather
            // than the in-memory model.
            assertEquals(keyId, c.identityDbAdapter.getItemByLocalId(identity.idInDatabase).sshKeyId)
            // Closing the session before the finally block lets the server stop without a live
            // connection.
            SessionManager.getInstance().getTerminalSession(sessionId)!!.disconnect()
        } finally {
            controller.destroy()
            server.stop(true)
        }
    }
}
