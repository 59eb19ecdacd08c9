package settings

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * Where the login stream of the sync server is: host:port from the app's preferences, else the
 * setting R.string.login_api_address (the stand-in server of stubs/ on this machine).
 */
class LoginSettings(private val storage: AppStorage) {

    var address: String
        get() = storage.preferences.getString(KEY_ADDRESS, null)
            ?: TermiusApplication.getAppContext().getString(R.string.login_api_address)
        set(value) {
            storage.preferences.edit().putString(KEY_ADDRESS, value).apply()
        }

    private companion object {
        const val KEY_ADDRESS = "login_api_address"
    }
}
