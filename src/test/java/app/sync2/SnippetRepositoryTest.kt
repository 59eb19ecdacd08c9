/*
 * Checks that SnippetRepository marks new and changed snippets for sync and hides deleted ones
 * from its lookups. Snippets are seeded with postSnippet, and one of them is deleted through the
 * API adapter. The other is read back, changed and saved with putSnippet before the repository is
 * queried.
 */
package app.sync2

import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SnippetRepositoryTest {

    @Test
    fun postedAndEditedSnippetsAreQueuedForSyncAndDeletedOnesAreHidden() = runBlocking {
        val container = ServiceContainer.getInstance()
        val repository = SnippetRepository(container.snippetDBAdapter, container.snippetApiAdapter)
        repository.postSnippet(SnippetDBModel("uptime", "uptime", false))
        // This snippet gets a server id before it is deleted, and getSnippetByLabel is expected to
        // return null for it afterwards.
        val old = SnippetDBModel("old", "ls", true).apply { idOnServer = 5 }
        repository.postSnippet(old)
        container.snippetApiAdapter.deleteItem(old)
        val edited = repository.getSnippetByLabel("uptime") as SnippetDBModel
        // The status is set to synced on purpose, so the expected STATUS_TO_SYNC shows that
        // putSnippet marks the edit for sync again.
        edited.status = SyncableModel.STATUS_SYNCED
        edited.expression = "uptime -p"
        repository.putSnippet(edited)

        @Suppress("UNCHECKED_CAST")
        val local = repository.getLocalSnippets() as List<SnippetDBModel>
        // Only the edited snippet is expected, so getLocalSnippets leaves out the deleted one.
        assertEquals(listOf("uptime -p" to SyncableModel.STATUS_TO_SYNC), local.map { it.expression to it.status })
        assertNull(repository.getSnippetByLabel("old"))
    }
}
