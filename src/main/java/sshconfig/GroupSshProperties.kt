package sshconfig

import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.models.properties.SshProperties

/**
 * The SSH settings a group gives its hosts: each setting from the nearest group, walking from this
 * group up through its parents, that sets it. An empty SshProperties for no group.
 */
fun getGroupSshProperties(groupId: Long?): SshProperties {
    val container = ServiceContainer.getInstance()
    val merged = SshProperties()
    var nextId = groupId
    val seen = HashSet<Long>()
    while (nextId != null && seen.add(nextId)) {
        val group = container.groupDBAdapter.getItemByLocalId(nextId)
        if (group == null || group.status == SyncableModel.STATUS_DELETED) break
        group.sshConfigId?.let { configId ->
            container.syncRepository.toSshProperties(configId)?.let { merge(merged, it) }
        }
        nextId = group.parentGroupId
    }
    return merged
}

private fun merge(into: SshProperties, from: SshProperties) {
    if (into.port == null) into.port = from.port
    if (into.identity == null) into.identity = from.identity
    if (into.charset == null) into.charset = from.charset
    if (into.colorScheme == null) into.colorScheme = from.colorScheme
    if (into.proxy == null) into.proxy = from.proxy
    if (into.startupSnippet == null) into.startupSnippet = from.startupSnippet
    if (into.environmentVariables == null) into.environmentVariables = from.environmentVariables
    if (into.moshServerCommand == null) into.moshServerCommand = from.moshServerCommand
    if (!into.isUseMosh) into.isUseMosh = from.isUseMosh
    if (!into.isUseAgentForwarding) into.isUseAgentForwarding = from.isUseAgentForwarding
}

/** The charset and colour scheme a group (or its parents) sets, read by the config editors. */
class GroupSettingsProvider {
    fun getCharset(groupId: Long): String? = getGroupSshProperties(groupId).charset

    fun getColorScheme(groupId: Long): String? = getGroupSshProperties(groupId).colorScheme
}
