/*
 * Moves the master password step's single argument, the account's AuthenticationModel, into and
 * out of a Bundle. toBundle writes it under one private key and fromBundle reads it back under
 * that same key.
 */
package navargs

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.navigation.NavArgs
import com.server.auditor.ssh.client.models.account.AuthenticationModel

/** The master password flow's password step: the account that signs in again. */
data class MasterPasswordEnterPasswordArgs(val authenticationModel: AuthenticationModel) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply { putParcelable(AUTHENTICATION_MODEL, authenticationModel) }

    companion object {
        private const val AUTHENTICATION_MODEL = "authenticationModel"

        /**
         * Throws IllegalArgumentException, via requireNotNull, when no AuthenticationModel is
         * stored under the key.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): MasterPasswordEnterPasswordArgs = MasterPasswordEnterPasswordArgs(
            requireNotNull(BundleCompat.getParcelable(bundle, AUTHENTICATION_MODEL, AuthenticationModel::class.java)) {
                "Required argument \"$AUTHENTICATION_MODEL\" is missing"
            },
        )
    }
}
