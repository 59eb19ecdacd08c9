/*
 * Breaks ties by remote id, larger first; a host whose remote id is null or -1 counts as
 * Long.MAX_VALUE and so sorts ahead.
 */
package app.hosts.sorting

import com.server.auditor.ssh.client.models.Host

class RemoteIdComparator(private val comparator: Comparator<Host>) :
    Comparator<Host> {

    override fun compare(o1: Host, o2: Host): Int {
        val result = comparator.compare(o1, o2)

        if (result != 0) return result

        // The operands are swapped to reverse the order.
        val id1 = o2.hostRemoteId
            ?.takeIf { it != -1L }
            ?: Long.MAX_VALUE

        val id2 = o1.hostRemoteId
            ?.takeIf { it != -1L }
            ?: Long.MAX_VALUE

        return compareValues(id1, id2)
    }
}
