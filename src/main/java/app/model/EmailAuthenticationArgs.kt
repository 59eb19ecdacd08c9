/*
 * Carries the two navigation arguments and rebuilds them from a Bundle, failing at once when
 * either one is absent.
 */
package app.model

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.navigation.NavArgs
import com.server.auditor.ssh.client.models.account.EmailAuthentication

/** The two-factor code step's arguments: who signs in, and the password typed on the step before. */
data class EmailAuthenticationArgs(
    val emailAuthentication: EmailAuthentication,
    val encodedPasswordHex: String,
) : NavArgs {

    /**
     * fromBundle reads the keys "emailAuthentication" and "encodedPasswordHex". If either is
     * missing, requireNotNull throws an IllegalArgumentException that names that key.
     */
    companion object {
        /**
         * Lets Java code call EmailAuthenticationArgs.fromBundle directly.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): EmailAuthenticationArgs = EmailAuthenticationArgs(
            requireNotNull(BundleCompat.getParcelable(bundle, "emailAuthentication", EmailAuthentication::class.java)) {
                "Required argument \"emailAuthentication\" is missing"
            },
            requireNotNull(bundle.getString("encodedPasswordHex")) { "Required argument \"encodedPasswordHex\" is missing" },
        )
    }
}
