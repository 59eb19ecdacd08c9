/*
 * Tests KnownHostsFragment2 hosted in a plain AppCompatActivity, and VaultItemFilter's treatment
 * of known hosts that have no vault id. The fragment test seeds a saved host and two known hosts,
 * reads the rows' header and footer texts, opens one row, selects another and deletes it. The
 * callbacks object records what KnownHostsActions reports.
 */
package knownhosts

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.db.lastconnection.VaultEntity
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel
import com.server.auditor.ssh.client.models.KnownHost
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.room.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vault.VaultItemFilter

@RunWith(RobolectricTestRunner::class)
class KnownHostsFragment2Test {

    /**
     * opened collects hosts passed to onHostOpened, and deletions counts onHostsDeleted calls.
     */
    private val opened = mutableListOf<KnownHost>()
    private var deletions = 0
    private val callbacks = object : KnownHostsActions.Callbacks {
        override fun onConnectionOpened(connection: Connection) {}
        override fun onHostOpened(host: KnownHost) {
            opened += host
        }
        override fun onHostsDeleted() {
            deletions++
        }
    }

    @Test
    fun listsKnownHostsWithSavedAliasesOpensOneAndDeletesTheSelectedOne() {
        val container = ServiceContainer.getInstance()
        // The saved host's address matches the first known host, which is how that row gets the
        // alias prod web.
        container.hostsDbAdapter.add(HostDBModel("prod web", "web.example", null))
        container.knownHostsDbAdapter.add(KnownHostsDBModel("web.example", "ssh-ed25519 AAAA1"))
        // dbId is kept to check below that the known host was removed.
        val dbId = container.knownHostsDbAdapter.add(KnownHostsDBModel("[db.example]:2022", "ssh-ed25519 AAAA2"))

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = KnownHostsFragment2()
        // The listener is set before commitNow, so it is already in place when the fragment's view
        // is created.
        fragment.setActionsListener(KnownHostsActions(callbacks))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val recycler = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        val rows = (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
        fun text(row: View, id: Int) = row.findViewById<TextView>(id)!!.text.toString()

        // The alias comes from the saved host at the same address, port and brackets left out.
        assertEquals(listOf("web.example", "[db.example]:2022"), rows.map { text(it, R.id.header_text) })
        // db.example matches no saved host, so its footer is empty.
        assertEquals(listOf("prod web", ""), rows.map { text(it, R.id.footer_text) })

        // A tap on the row opens the known host itself and does not start a connection.
        rows[0].findViewById<View>(R.id.clickable_layout)!!.performClick()
        assertEquals(listOf("web.example"), opened.map { it.host })

        // Tapping the icon selects the row; deleting removes the never-synced known host.
        rows[1].findViewById<View>(R.id.checkLayoutFlipAnimation)!!.performClick()
        // The earlier icon tap selected the db row, so only it is deleted, with one deletion
        // callback.
        fragment.deleteSelectedHosts()
        assertNull(container.knownHostsDbAdapter.getItemByLocalId(dbId))
        assertEquals(1, deletions)
    }

    @Test
    fun aKnownHostWithNoVaultIdFollowsThePersonalVaultInTheVaultFilter() {
        // The vault DAO comes from the app's Room database singleton.
        val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).vaultDao()
        val personal = VaultEntity(name = "Personal", remoteId = 1, originalKey = 7, role = "Owner", isDefault = true, isChecked = true)
        // The fourth argument, the vault id, is null here.
        val hosts = listOf(KnownHost(1, "web.example", "ssh-ed25519 AAAA1", null))

        runBlocking { dao.insert(personal) }
        // With the personal vault present and ticked, the host passes the filter.
        assertEquals(hosts, VaultItemFilter.createInstance().filterKnownHosts(hosts))

        // With only a team vault ticked, the personal vault's known hosts are hidden.
        runBlocking {
            // Clears the vaults, then inserts the personal vault unticked and a ticked team vault.
            // A new filter instance is created afterwards to check the result.
            dao.deleteAll()
            dao.insert(personal.copy(isChecked = false))
            dao.insert(VaultEntity(name = "Ops", remoteId = 2, originalKey = 8, role = "Member", isDefault = false, isChecked = true))
        }
        assertEquals(emptyList<KnownHost>(), VaultItemFilter.createInstance().filterKnownHosts(hosts))
    }
}
