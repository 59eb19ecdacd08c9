package app.accounts

import app.analytics.AvoAnalytics
import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Hands the team's device public keys on: as a snippet that adds each one to a host's
 * authorized_keys (created, or updated when a snippet of that name exists), or as text to copy.
 */
class SnippetExporter(
    private val snippetApiAdapter: SnippetApiAdapter,
    private val avoAnalytics: AvoAnalytics,
    private val callbacks: Callbacks,
) {

    interface Callbacks {
        fun onExportCreated()
        fun onExportUpdated()
        fun onCopyRequested(bufferToCopy: CharSequence)
    }

    companion object {
        private fun publicKeys(devices: TeamPublicKeysByDevices): List<String> =
            devices.publicKey.mapNotNull { it.publicKey?.trim()?.takeIf(String::isNotEmpty) }
    }

    /** [lineTemplate] turns one public key (%1$s) into a script line. */
    suspend fun exportToSnippet(lineTemplate: String, snippetName: String, devices: TeamPublicKeysByDevices) {
        val script = publicKeys(devices).joinToString("\n") { String.format(lineTemplate, it) }
        val created = withContext(Dispatchers.IO) {
            val existing = ServiceContainer.getInstance().snippetDbAdapter.getDBItemByLabel(snippetName)
            if (existing != null) {
                existing.expression = script
                snippetApiAdapter.putItem(existing)
                false
            } else {
                snippetApiAdapter.postItem(SnippetDBModel(snippetName, script, false))
                avoAnalytics.trackSnippetCreated(
                    ServiceContainer.getInstance().snippetDbAdapter.itemsCountWhichNotDeleted, 1, script, false, 0
                )
                true
            }
        }
        if (created) callbacks.onExportCreated() else callbacks.onExportUpdated()
    }

    /** The keys, one a line, as authorized_keys wants them. */
    fun uploadPublicKeys(devices: TeamPublicKeysByDevices) {
        callbacks.onCopyRequested(publicKeys(devices).joinToString("\n"))
    }
}
