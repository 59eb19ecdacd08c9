/*
 * Sorts hosts newest activity first, where activity is the later of the host's update date and its
 * stored or own interaction date.
 */
package app.hosts.sorting

import app.cache.HostInteractionRepository
import app.hostmenu.DateParser
import com.server.auditor.ssh.client.models.Host
import kotlinx.coroutines.runBlocking

internal class RecentActivityComparator(private val repo: HostInteractionRepository) :
    Comparator<Host> {

    override fun compare(o1: Host, o2: Host): Int {
        val a1 = latestActivity(o1)
        val a2 = latestActivity(o2)
        return compareValues(a2, a1)
    }

    private fun latestActivity(host: Host): Long {
        val model = host.updatedAt?.let { DateParser.parseDate(it) } ?: HostSorting.getEpoch()

        // Blocks the comparing thread on each repository lookup, and every comparison makes one
        // lookup per host with a remote id.
        val metadata = host.hostRemoteId?.let { remoteId ->
            runBlocking {
                repo.getInteractions(remoteId)
            }
        }

        val metadataDate = metadata?.date?.let { DateParser.parseDate(it) }
        val interactionDate = DateParser.parseDateOrNull(host.interactionDate)

        // Example: an update at 100 ms and an interaction at 200 ms give 200; with no dates at all
        // the result is 0.
        val resolvedDate = metadataDate ?: interactionDate ?: HostSorting.getEpoch()
        return maxOf(model.time, resolvedDate.time)
    }
}
