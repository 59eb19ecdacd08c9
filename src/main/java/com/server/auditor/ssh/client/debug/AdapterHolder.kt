/*
 * Gathers the database and API adapters of eleven synced tables into a list of pairs, so the debug
 * panel can act on all of them at once. For each pair, the rows returned by the database adapter's
 * itemListWhichNotDeleted are handed one by one to the API adapter. clear passes them to
 * deleteItem and reset passes them to putItem. Both public calls walk the list in declaration
 * order, from groups first to proxies last.
 */
package com.server.auditor.ssh.client.debug

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedSshConfigIdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedTelnetConfigIdentityDBAdapter
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.ProxyApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigIdentityApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.TelnetConfigApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.TelnetConfigIdentityApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.credentialssharing.SharedSshConfigIdentityApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.credentialssharing.SharedTelnetConfigIdentityApiAdapter

/**
 * The synced vault tables for the debug panel's bulk actions: each table's database adapter gives
 * its rows, and its API adapter records the change for the next sync.
 */
class AdapterHolder(
    groupApiAdapter: GroupApiAdapter,
    hostsApiAdapter: HostsApiAdapter,
    sshConfigApiAdapter: SshConfigApiAdapter,
    telnetConfigApiAdapter: TelnetConfigApiAdapter,
    identityApiAdapter: IdentityApiAdapter,
    sshKeyApiAdapter: SshKeyApiAdapter,
    sshConfigIdentityApiAdapter: SshConfigIdentityApiAdapter,
    sharedSshConfigIdentityApiAdapter: SharedSshConfigIdentityApiAdapter,
    telnetConfigIdentityApiAdapter: TelnetConfigIdentityApiAdapter,
    sharedTelnetConfigIdentityApiAdapter: SharedTelnetConfigIdentityApiAdapter,
    proxyApiAdapter: ProxyApiAdapter,
    groupDBAdapter: GroupDBAdapter,
    hostDBAdapter: HostsDBAdapter,
    sshConfigDBAdapter: SshConfigDBAdapter,
    telnetConfigDBAdapter: TelnetConfigDBAdapter,
    identityDBAdapter: IdentityDBAdapter,
    sshKeyDBAdapter: SshKeyDBAdapter,
    sshConfigIdentityDBAdapter: SshConfigIdentityDBAdapter,
    sharedSshConfigIdentityDBAdapter: SharedSshConfigIdentityDBAdapter,
    telnetConfigIdentityDBAdapter: TelnetConfigIdentityDBAdapter,
    sharedTelnetConfigIdentityDBAdapter: SharedTelnetConfigIdentityDBAdapter,
    proxyDBAdapter: ProxyDBAdapter
) {
    /**
     * Each Table takes a matching pair, so its type parameter ties both adapters to the same model
     * class, and the compiler rejects a mismatched pair. The star projection lets pairs of
     * different model types share one list. The order of this list is the order in which clear and
     * reset visit the tables.
     */
    private val tables: List<Table<*>> = listOf(
        Table(groupApiAdapter, groupDBAdapter),
        Table(hostsApiAdapter, hostDBAdapter),
        Table(sshConfigApiAdapter, sshConfigDBAdapter),
        Table(telnetConfigApiAdapter, telnetConfigDBAdapter),
        Table(identityApiAdapter, identityDBAdapter),
        Table(sshKeyApiAdapter, sshKeyDBAdapter),
        Table(sshConfigIdentityApiAdapter, sshConfigIdentityDBAdapter),
        Table(sharedSshConfigIdentityApiAdapter, sharedSshConfigIdentityDBAdapter),
        Table(telnetConfigIdentityApiAdapter, telnetConfigIdentityDBAdapter),
        Table(sharedTelnetConfigIdentityApiAdapter, sharedTelnetConfigIdentityDBAdapter),
        Table(proxyApiAdapter, proxyDBAdapter)
    )

    /** Deletes every row, so the next sync deletes it on the server too. */
    fun clear() = tables.forEach { it.clear() }

    /** Marks every row to be sent again on the next sync. */
    fun reset() = tables.forEach { it.reset() }

    /**
     * Keeping both adapters under one T lets api::deleteItem and api::putItem accept exactly the
     * rows that db returns, with no casts.
     */
    private class Table<T : SyncableModel>(val api: ApiAdapterAbstract<T>, val db: DbAdapterAbstract<T>) {
        /**
         * The row list is fetched once and then walked. An exception from one deleteItem call
         * stops the forEach, so later rows and later tables are left untouched.
         */
        fun clear() = db.itemListWhichNotDeleted.forEach(api::deleteItem)
        /**
         * Same pass as clear, but each row goes to putItem. A table with no rows makes either call
         * do nothing.
         */
        fun reset() = db.itemListWhichNotDeleted.forEach(api::putItem)
    }
}
