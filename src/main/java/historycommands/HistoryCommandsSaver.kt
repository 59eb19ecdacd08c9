package historycommands

import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.CompletionDBModel

/**
 * Stores the commands a terminal session read from the remote shell history as completions; a
 * command stored before is not stored again.
 */
class HistoryCommandsSaver(private val historyCommands: List<*>?) : Runnable {

    override fun run() {
        val adapter = ServiceContainer.getInstance().completionDBAdapter
        val known = adapter.itemListWhichNotDeleted.mapTo(HashSet()) { it.text }
        historyCommands.orEmpty()
            .mapNotNull { it?.toString()?.trim() }
            .filter { it.isNotEmpty() && known.add(it) }
            .forEach { adapter.add(CompletionDBModel(it)) }
    }
}
