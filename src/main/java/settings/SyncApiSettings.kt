package settings

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * Where the sync server's REST API is: the base address from the app's preferences, else the
 * setting R.string.sync_api_base_url (the stand-in server of stubs/ on this machine).
 */
class SyncApiSettings(private val storage: AppStorage) {

    var baseUrl: String
        get() = storage.preferences.getString(KEY_BASE_URL, null)
            ?: TermiusApplication.getAppContext().getString(R.string.sync_api_base_url)
        set(value) {
            storage.preferences.edit().putString(KEY_BASE_URL, value).apply()
        }

    private companion object {
        const val KEY_BASE_URL = "sync_api_base_url"
    }
}
