/*
 * Sets or clears an update-failed flag across thirteen local sync table adapters in one pass. A
 * single suspend call switches to the IO dispatcher and then calls each adapter's marker in a
 * fixed sequence, passing the same Boolean to all of them. If one call throws, the adapters after
 * it in the sequence are not reached, so tables earlier in the sequence keep the new flag while
 * the later ones keep their old value.
 */
package app.sync

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class TableUpdateFailureMarker(
    private val ioDispatcher: CoroutineDispatcher,
    private val groupDBAdapter: GroupDBAdapter,
    private val hostDBAdapter: HostsDBAdapter,
    private val sshConfigDBAdapter: SshConfigDBAdapter,
    private val telnetConfigDBAdapter: TelnetConfigDBAdapter,
    private val identityDBAdapter: IdentityDBAdapter,
    private val sshKeyDBAdapter: SshKeyDBAdapter,
    private val sshCertificateDBAdapter: SshCertificateDBAdapter,
    private val proxyDBAdapter: ProxyDBAdapter,
    private val packageDBAdapter: SnippetPackageDBAdapter,
    private val snippetDBAdapter: SnippetDBAdapter,
    private val pfRulesDBAdapter: PFRulesDBAdapter,
    private val tagDBAdapter: TagDBAdapter,
    private val knownHostsDBAdapter: KnownHostsDBAdapter,
) {

    /**
     * markAsFailed is passed unchanged to every adapter, so true flags all thirteen tables and
     * false clears them. What the flag means for a table is left to each adapter.
     */
    suspend fun markTablesAsUpdateFailed(markAsFailed: Boolean) {
        // Adapter calls run on the IO dispatcher, so a caller on the main thread is not blocked by
        // the adapters' work.
        withContext(ioDispatcher) {
            groupDBAdapter.markTableAsUpdateFailed(markAsFailed)
            hostDBAdapter.markTableAsUpdateFailed(markAsFailed)
            sshConfigDBAdapter.markTableAsUpdateFailed(markAsFailed)
            identityDBAdapter.markTableAsUpdateFailed(markAsFailed)
            sshKeyDBAdapter.markTableAsUpdateFailed(markAsFailed)
            sshCertificateDBAdapter.markTableAsUpdateFailed(markAsFailed)
            proxyDBAdapter.markTableAsUpdateFailed(markAsFailed)
            packageDBAdapter.markTableAsUpdateFailed(markAsFailed)
            snippetDBAdapter.markTableAsUpdateFailed(markAsFailed)
            pfRulesDBAdapter.markTableAsUpdateFailed(markAsFailed)
            tagDBAdapter.markTableAsUpdateFailed(markAsFailed)
            knownHostsDBAdapter.markTableAsUpdateFailed(markAsFailed)
            // Telnet config is marked last even though it is injected fourth, because the order of
            // these calls, not the constructor order, sets the sequence.
            telnetConfigDBAdapter.markTableAsUpdateFailed(markAsFailed)
        }
    }
}
