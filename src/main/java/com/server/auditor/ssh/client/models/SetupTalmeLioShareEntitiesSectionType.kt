/*
 * Groups the entities of one database model kind into a section that can be passed as a
 * Serializable argument. Each subclass narrows the shared items list to one model class. Callers
 * that only need the common SyncableModel view can read items without checking which kind of
 * section they hold. Serializing a section succeeds only if its list and every model in it are
 * serializable.
 */
package com.server.auditor.ssh.client.models

import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import java.io.Serializable

/**
 * One kind of entity that a team vault setup shares, with the entities of that kind. The setup
 * screens pass these between them as navigation arguments.
 */
sealed class SetupTalmeLioShareEntitiesSectionType : Serializable {
    /**
     * Typed as List<SyncableModel> so any section can be read the same way. Each subclass
     * overrides it with a narrower list type, which Kotlin allows because List is covariant.
     */
    abstract val items: List<SyncableModel>

    /**
     * As data classes, two sections are equal only when they are the same kind and hold equal
     * lists in the same order.
     */
    data class Hosts(override val items: List<HostDBModel>) : SetupTalmeLioShareEntitiesSectionType()
    data class Groups(override val items: List<GroupDBModel>) : SetupTalmeLioShareEntitiesSectionType()
    data class Snippets(override val items: List<SnippetDBModel>) : SetupTalmeLioShareEntitiesSectionType()
    data class SnippetPackages(override val items: List<SnippetPackageDBModel>) : SetupTalmeLioShareEntitiesSectionType()
    data class PortForwardings(override val items: List<RuleDBModel>) : SetupTalmeLioShareEntitiesSectionType()
    data class Identities(override val items: List<IdentityDBModel>) : SetupTalmeLioShareEntitiesSectionType()
    data class SshKeys(override val items: List<SshKeyDBModel>) : SetupTalmeLioShareEntitiesSectionType()
    data class KnownHosts(override val items: List<KnownHostsDBModel>) : SetupTalmeLioShareEntitiesSectionType()
}
