/*
 * Breaks ties left by the wrapped comparator by local id, larger ids first, so equal hosts still
 * get a fixed order.
 */
package app.hosts.sorting

import com.server.auditor.ssh.client.models.Host

class IdComparator(private val comparator: Comparator<Host>) :
    Comparator<Host> {

    override fun compare(o1: Host, o2: Host): Int {
        val result: Int = comparator.compare(o1, o2)
        return if (result != 0) {
            result
        } else compareValues(
            o2.id,
            o1.id
        )
    }
}
