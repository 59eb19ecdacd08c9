/*
 * Provides ready-made host comparators: most recent activity first with remote-id and local-id tie
 * breaks, or alias order ignoring case.
 */
package app.hosts.sorting

import app.cache.HostInteractionRepository
import com.server.auditor.ssh.client.models.Host
import java.util.Comparator
import java.util.Date

abstract class HostSorting {
    companion object {
        /**
         * Shared fallback date for hosts with no known activity.
         */
        private val EPOCH: Date = Date(0L)
        fun getEpoch(): Date = EPOCH

        fun byRecentActivity(): Comparator<Host> {
            val repo = HostInteractionRepository.getInstance()
            return IdComparator(RemoteIdComparator(RecentActivityComparator(repo)))
        }

        fun byAlias(): Comparator<Host> {
            return AliasComparator(String.CASE_INSENSITIVE_ORDER)
        }
    }
}
