package app.quaviria

import com.server.auditor.ssh.client.database.models.GroupDBModel

/** The group a sharing update is for. */
class GroupDescriptor(val group: GroupDBModel)
