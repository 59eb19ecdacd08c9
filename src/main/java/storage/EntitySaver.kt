/*
 * Saves and reloads any syncable entity through a single adapter lookup. save marks the entity
 * STATUS_TO_SYNC unless it is already deleted, then either updates the row at its local id or
 * inserts a new row. reload reads the stored row back by local id. adapterFor picks the database
 * adapter from ServiceContainer by the model's runtime class and throws for an unlisted type;
 * EntityRemover uses the same lookup.
 */
package storage

import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel

/**
 * Writes any synced entity to its table: a new row when it has no local id yet, else an update of
 * its row. Every save marks the entity for the next sync.
 */
object EntitySaver {

    /** Saves the entity and returns its local id. */
    fun save(model: SyncableModel): Long {
        // A deleted entity keeps STATUS_DELETED. Overwriting it with STATUS_TO_SYNC would undo the
        // deletion mark that EntityRemover sets for the next sync.
        if (model.status != SyncableModel.STATUS_DELETED) {
            model.status = SyncableModel.STATUS_TO_SYNC
        }
        val adapter = adapterFor(model)
        // A local id above 0 means the row already exists, so it is edited in place and the same
        // id is returned. Otherwise add inserts the row, and add's return value is handed back as
        // the local id; for example, a new host with id 0 gets the id that add returns.
        return if (model.idInDatabase > 0) {
            adapter.editByLocalId(model.idInDatabase, model)
            model.idInDatabase
        } else {
            adapter.add(model)
        }
    }

    /** A fresh copy of the entity's stored row, or null when it has none. */
    fun reload(model: SyncableModel): SyncableModel? = adapterFor(model).getItemByLocalId(model.idInDatabase)

    /**
     * Each adapter is typed to its own model, so the star-projected adapter is cast to the
     * SyncableModel type. The when pairs each model class with its own table's adapter, which
     * keeps the cast matched to the model that was passed in.
     */
    @Suppress("UNCHECKED_CAST")
    fun adapterFor(model: SyncableModel): DbAdapterAbstract<SyncableModel> {
        val container = ServiceContainer.getInstance()
        // The first matching branch wins, so a model class that extends another listed class must
        // be listed before it. An entity of any unlisted class throws IllegalArgumentException
        // naming that class.
        val adapter: DbAdapterAbstract<*> = when (model) {
            is HostDBModel -> container.hostsDbAdapter
            is GroupDBModel -> container.groupDbAdapter
            is IdentityDBModel -> container.identityDbAdapter
            is SshKeyDBModel -> container.sshKeyDbAdapter
            is SshCertificateDBModel -> container.certificateDbAdapter
            is SshRemoteConfigDBModel -> container.sshConfigDbAdapter
            is TelnetRemoteConfigDBModel -> container.telnetConfigDbAdapter
            is SshConfigIdentityDBModel -> container.sshConfigIdentityDbAdapter
            is TelnetConfigIdentityDBModel -> container.telnetConfigIdentityDbAdapter
            is SharedSshConfigIdentityDBModel -> container.sharedSshConfigIdentityDbAdapter
            is SharedTelnetConfigIdentityDBModel -> container.sharedTelnetConfigIdentityDbAdapter
            is ProxyDBModel -> container.proxyDbAdapter
            is RuleDBModel -> container.pfRulesDbAdapter
            is KnownHostsDBModel -> container.knownHostsDbAdapter
            is SnippetDBModel -> container.snippetDbAdapter
            is SnippetPackageDBModel -> container.snippetPackageDbAdapter
            else -> throw IllegalArgumentException("No table for ${model.javaClass.simpleName}")
        }
        return adapter as DbAdapterAbstract<SyncableModel>
    }
}
