package inheritance

import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.models.properties.TelnetProperties

/**
 * The Telnet settings a group gives its hosts: each setting from the nearest group, walking from
 * this group up through its parents, that sets it. Read by the Telnet config editor for its hints.
 */
object TelnetPropertiesInheritance {

    @JvmStatic
    fun getForGroup(groupId: Long?): TelnetProperties {
        val container = ServiceContainer.getInstance()
        val merged = TelnetProperties()
        var nextId = groupId
        val seen = HashSet<Long>()
        while (nextId != null && seen.add(nextId)) {
            val group = container.groupDBAdapter.getItemByLocalId(nextId)
            if (group == null || group.status == SyncableModel.STATUS_DELETED) break
            group.telnetConfigId?.let { configId ->
                container.syncRepository.toTelnetProperties(configId)?.let { from ->
                    if (merged.port == null) merged.port = from.port
                    if (merged.identity == null) merged.identity = from.identity
                    if (merged.charset == null) merged.charset = from.charset
                    if (merged.colorScheme == null) merged.colorScheme = from.colorScheme
                }
            }
            nextId = group.parentGroupId
        }
        return merged
    }

    fun getInheritedCharsetFor(groupId: Long): String? = getForGroup(groupId).charset

    fun getInheritedColorSchemeFor(groupId: Long): String? = getForGroup(groupId).colorScheme
}
