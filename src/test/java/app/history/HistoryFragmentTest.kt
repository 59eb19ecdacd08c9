/*
 * Drives the history screen inside a Robolectric activity. Rows go in through
 * LastConnectionRepository, and HistoryFragment is attached with a HistoryActions handler that
 * reports to a recording ConnectionListener. The tests then read the date-header and connection
 * rows back from the RecyclerView. A tap on a connection row reaches onUsedHostSelected, which the
 * opened list records. The last test calls HistoryActions.deleteIdentities directly and counts the
 * HistoryUpdatedEvent posts seen on the shared SharedStateHolder.
 */
package app.history

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.cache.LastConnectionRepository
import app.db.lastconnection.LastConnectionDbModel
import app.hostmenu.SharedStateHolder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.UsedHost
import com.server.auditor.ssh.client.models.connections.Connection
import kotlinx.coroutines.runBlocking
import listeners.ConnectionListener
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HistoryFragmentTest {

    /**
     * Collects every UsedHost handed to the listener. The other two callbacks are ignored.
     */
    private val opened = mutableListOf<UsedHost>()
    private val listener = object : ConnectionListener {
        override fun onActiveConnectionSelected(connection: Connection) {}
        override fun onConnectionSelected(connection: Connection) {}
        override fun onUsedHostSelected(connection: UsedHost) {
            opened += connection
        }
    }

    /** Shows the history page and waits until its list has rows. */
    private fun showHistory(): RecyclerView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = HistoryFragment()
        fragment.setConnectionHandler(HistoryActions(activity, listener, null))
        // commitNow attaches the fragment synchronously, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val recycler = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        // The loader reads the database on a background thread and answers on the main one.
        repeat(200) {
            // The loop always runs all 200 rounds of idling, but it sleeps only while the list is
            // still empty. This bounds the wait at about two seconds.
            if (recycler.adapter!!.itemCount == 0) Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return recycler
    }

    @Test
    fun listsConnectionsUnderDateHeadersAndOpensTheTappedOne() {
        val now = System.currentTimeMillis()
        runBlocking {
            val repository = LastConnectionRepository.getInstance()
            // 3 * 86_400_000 ms is three days before now, so the two rows fall on different days.
            // That gives two header rows plus two connection rows, four in all.
            repository.insert(LastConnectionDbModel(host = "old.example", type = "ssh", timestamp = now - 3 * 86_400_000L))
            repository.insert(LastConnectionDbModel(host = "new.example", type = "ssh", timestamp = now))
        }
        val recycler = showHistory()

        // findViewHolderForAdapterPosition returns a holder only for bound rows, so the !! expects
        // all four rows to be laid out.
        val rows = (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
        val texts = rows.map { it.findViewById<TextView>(R.id.header_text)!!.text.toString() }
        // Newest first, each day under its own header row.
        assertEquals(4, texts.size)
        // Indexes 1 and 3 are the connection rows under the headers at 0 and 2.
        assertEquals(listOf("new.example", "old.example"), listOf(texts[1], texts[3]))

        // Row 3 is old.example, so a tap there must deliver that host.
        rows[3].findViewById<android.view.View>(R.id.clickable_layout)!!.performClick()
        assertEquals(listOf("old.example"), opened.map { it.host })
    }

    @Test
    fun headsAConnectionWithAUsernameButNoPortAsUserAtHostAndOneWithAPortAsHostColonPort() {
        runBlocking {
            LastConnectionRepository.getInstance().insert(
                LastConnectionDbModel(host = "web.example", type = "ssh", username = "root", timestamp = System.currentTimeMillis())
            )
            LastConnectionRepository.getInstance().insert(
                LastConnectionDbModel(host = "db.example", type = "ssh", port = 2222, timestamp = System.currentTimeMillis() - 1000)
            )
        }
        val recycler = showHistory()

        // Row 0 is the date header; the connection below it has no port, so none is shown.
        val row = recycler.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("root@web.example", row.findViewById<TextView>(R.id.header_text)!!.text.toString())
        val withPort = recycler.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("db.example:2222", withPort.findViewById<TextView>(R.id.header_text)!!.text.toString())
    }

    @Test
    fun deletingEntriesDropsUnsyncedRowsMarksSyncedOnesAndReloads() {
        val repository = LastConnectionRepository.getInstance()
        // Each insert returns its row id. The rows differ only in idOnServer: -1, 40, and the
        // model's default.
        val (local, synced, kept) = runBlocking {
            Triple(
                repository.insert(LastConnectionDbModel(host = "local", idOnServer = -1)),
                repository.insert(LastConnectionDbModel(host = "synced", idOnServer = 40)),
                repository.insert(LastConnectionDbModel(host = "kept")),
            )
        }
        // An anonymous object with a @Subscribe method lets register find the handler while count
        // stays readable afterwards.
        val events = object {
            var count = 0

            @Subscribe
            fun onHistoryUpdated(event: HistoryUpdatedEvent) {
                count++
            }
        }
        SharedStateHolder.getInstance().register(events)
        try {
            // Id 999 matches no row.
            HistoryActions(RuntimeEnvironment.getApplication(), listener, null)
                .deleteIdentities(longArrayOf(local, synced, 999), true)
        } finally {
            // Unregistering in finally keeps a failed delete from leaving this subscriber on the
            // shared singleton for later tests.
            SharedStateHolder.getInstance().unregister(events)
        }

        assertNull(repository.getByIdBlocking(local))
        // The synced row stays in the table with status 2, while the row not named in the call
        // keeps status 0.
        assertEquals(2, repository.getByIdBlocking(synced)!!.status)
        assertEquals(0, repository.getByIdBlocking(kept)!!.status)
        // One event is expected for the whole batch, not one per id.
        assertEquals(1, events.count)
    }
}
