package security

import app.hostmenu.LiveSharedPreferences
import com.server.auditor.ssh.client.app.TermiusStorage

/**
 * What the device keeps of the account password: the encryption keys derived from it at sign-in,
 * kept beside the account's values ([keyStore]) in the secrets storage.
 */
class PasswordStore(private val keyStore: LiveSharedPreferences) {

    /** Whether the keys derived from the account password are stored, so secure sync can run. */
    fun hasPassword(): Boolean = TermiusStorage.getInstance().hasKeys()
}
