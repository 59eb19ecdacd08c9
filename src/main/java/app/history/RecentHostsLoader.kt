/*
 * Builds the recent-connections list on a background thread for an AndroidX loader. It reads
 * stored last connections, drops those linked to open terminal sessions, sorts them newest first
 * and maps them to UI models.
 */
package app.history

import android.content.Context
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import app.cache.LastConnectionRepository
import app.db.lastconnection.LastConnectionDbModel
import kotlinx.coroutines.runBlocking
import androidx.loader.content.AsyncTaskLoader
import com.server.auditor.ssh.client.models.UsedHost as UsedHostUiModel

class RecentHostsLoader(
    context: Context,
    private val termiusStorage: TermiusStorage,
    private val lastConnectionsDaoRepository: LastConnectionRepository,
    private val hostsDbAdapter: HostsDBAdapter,
    private val sessionManager: SessionManager,
) : AsyncTaskLoader<List<UsedHostUiModel>>(context) {

    override fun loadInBackground(): List<UsedHostUiModel> {
        // connections that are currently open in a terminal are left out of the list
        val activeTerminalConnection = sessionManager.activeTerminalConnection

        // runBlocking lets the suspend repository calls run inside the loader's background method.
        // The sort keys on timestamp, falling back to createdAt. Missing or -1 ids become
        // Long.MAX_VALUE, so at equal times rows without an id come first. The row id settles any
        // remaining tie.
        val data = runBlocking {
            // The storage setting chooses between every stored connection and only the latest
            // ones.
            if (termiusStorage.useFullConnectionHistory()) {
                lastConnectionsDaoRepository.getAllConnections()
            } else {
                lastConnectionsDaoRepository.getLatestConnections()
            }
        }
            .filterNot { connection -> activeTerminalConnection.any { it.lastConnectionId == connection.id } }
            .sortedWith(
                compareByDescending<LastConnectionDbModel> { it.timestamp ?: it.createdAt }
                    .thenByDescending { it.hostLocalId?.let { localId -> hostsDbAdapter.getItemByLocalId(localId) }?.idOnServer?.takeIf { id -> id != -1L } ?: Long.MAX_VALUE }
                    .thenByDescending { it.hostLocalId ?: Long.MAX_VALUE }
                    .thenByDescending { it.idOnServer.takeIf { id -> id != -1L } ?: Long.MAX_VALUE }
                    .thenByDescending { it.id }
            )
        // The mapper receives the list after filtering and sorting.
        return UsedHostMapper.map(data)
    }
}
