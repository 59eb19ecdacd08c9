/*
 * Orders hosts by alias, falling back to the host field when the alias is null or empty, using the
 * supplied string comparator.
 */
package app.hosts.sorting

import com.server.auditor.ssh.client.models.Host

class AliasComparator(private val comparator: Comparator<in String>) :
    Comparator<Host> {

    override fun compare(o1: Host, o2: Host): Int {
        val s1 = if (!o1.alias.isNullOrEmpty())
            o1.alias
        else
            o1.host

        val s2 = if (!o2.alias.isNullOrEmpty())
            o2.alias
        else
            o2.host

        return comparator.compare(s1, s2)
    }
}
