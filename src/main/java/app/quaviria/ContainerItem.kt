package app.quaviria

import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.Host

/** A row of a list of hosts and groups; the type tells the row kinds apart. */
abstract class ContainerItem(val type: Int) {
    companion object {
        const val TYPE_HOST = 0
        const val TYPE_GROUP = 1
        const val TYPE_SECTION_HEADER = 2
    }
}

/** A host row. */
class HostItem(val host: Host) : ContainerItem(TYPE_HOST) {
    val model: Host
        get() = host
}

/** A group row. */
class GroupItem(val group: GroupDBModel) : ContainerItem(TYPE_GROUP) {
    val model: GroupDBModel
        get() = group
}

/** The title row of a section (groups, hosts). */
class SectionHeaderItem(val title: String) : ContainerItem(TYPE_SECTION_HEADER)
