/*
 * Tests KeychainFragment in a bare activity, with identities, keys and certificates posted through
 * the shared container. The rows helper binds every adapter position into a new holder and reads
 * its header text, which covers section headers and items alike. The first test checks row order,
 * a tap and search. The second selects a key by long press and deletes it through the action mode
 * handler.
 */
package app.ui.keys

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import app.quaviria.CheckedChangeListener
import app.ssh.keys.SshKeyItem
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class KeychainFragmentTest {

    private val container = ServiceContainer.getInstance()

    private fun open(fragment: KeychainFragment): KeychainFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow adds the fragment at once. Idling then runs work posted to the main looper
        // before the adapter is read.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    private fun rows(fragment: KeychainFragment): List<String> {
        val recycler = fragment.requireView().findViewById<RecyclerView>(com.server.auditor.ssh.client.R.id.recycler_view)!!
        val adapter = recycler.adapter as KeyListAdapter
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            holder.itemView.findViewById<android.widget.TextView>(com.server.auditor.ssh.client.R.id.header_text)!!.text.toString()
        }
    }

    @Test
    fun listsIdentitiesThenKeysAndOpensAKeyOnTap() {
        container.identityApiAdapter.postItem(IdentityDBModel("deploy", "root", null, null, true))
        // This identity, posted with false as its last argument, is expected to be missing from
        // the list.
        container.identityApiAdapter.postItem(IdentityDBModel("hidden", "root", null, null, false))
        container.sshKeyApiAdapter.postItem(SshKeyDBModel("zeta", null, "private", "public"))
        container.sshKeyApiAdapter.postItem(SshKeyDBModel("alpha", null, "private", "public"))
        var opened: SshKeyItem? = null
        val fragment = open(KeychainFragment().apply { setOnKeyClickListener { opened = it } })

        // Keys are expected sorted by label, alpha before zeta, although zeta was posted first.
        assertEquals(listOf("Identities", "deploy", "Keys", "alpha", "zeta"), rows(fragment))
        // Position 3 is alpha: the Identities header is 0, deploy is 1 and the Keys header is 2.
        fragment.onItemClick(3, null)
        assertEquals("alpha", opened?.label)

        // The search is expected to match regardless of case and to drop the Identities section
        // when no identity matches.
        fragment.search("ZET")
        assertEquals(listOf("Keys", "zeta"), rows(fragment))
    }

    @Test
    fun multiSelectDeletesTheKeyWithItsCertificate() {
        val key = container.sshKeyApiAdapter.postItem(SshKeyDBModel("aged", null, "private", "public"))
        container.sshCertificateApiAdapter.postItem(SshCertificateDBModel("cert", key, false))
        container.sshKeyApiAdapter.postItem(SshKeyDBModel("kept", null, "private", "public"))
        val fragment = open(KeychainFragment())
        val flips = mutableListOf<Boolean>()

        // Position 1 is aged, the first key after the Keys header, since this test posted no
        // identities. The long press starts multi-select on that row.
        fragment.onItemLongClick(1, CheckedChangeListener { checked, _ -> flips += checked })
        // A null action mode is passed because the handler is called directly with only the delete
        // menu item.
        fragment.onActionItemClicked(null, RoboMenuItem(com.server.auditor.ssh.client.R.id.delete_keychain_items))

        // The long press is expected to turn the row's checker on exactly once.
        assertEquals(listOf(true), flips)
        assertNull(container.sshKeyDBAdapter.getItemByLocalId(key))
        // Deleting the key is expected to remove its certificate too.
        assertEquals(0, container.sshCertificateDBAdapter.getCertificatesBySshKeyId(key).size)
        assertEquals(listOf("Keys", "kept"), rows(fragment))
        // Back is not taken once multi-select ended.
        assertEquals(false, fragment.onBackPressedHandled())
    }
}
