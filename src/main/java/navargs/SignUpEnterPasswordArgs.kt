/*
 * Turns the sign-up password step's arguments into a Bundle and back. toBundle and fromBundle use
 * the same private key for each field, so a round trip gives back equal values. Only the
 * AuthenticationModel is required.
 */
package navargs

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.navigation.NavArgs
import com.server.auditor.ssh.client.models.account.AuthenticationModel

/**
 * The sign-up password step's arguments: the flow's mode (the login request code), who signs up,
 * whether this is the sign-up flow, and whether the account gets a password.
 */
data class SignUpEnterPasswordArgs(
    val loginOption: Int,
    val authenticationModel: AuthenticationModel,
    val biometricPayloadToStorage: Boolean = true,
    val isItSignUpFlow: Boolean = true,
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putInt(MODE, loginOption)
        putParcelable(AUTHENTICATION_MODEL, authenticationModel)
        // The third field is stored under "signUpFlow" and the fourth under "passwordSet".
        // fromBundle reads each key back into the same field.
        putBoolean(SIGN_UP_FLOW, biometricPayloadToStorage)
        putBoolean(PASSWORD_SET, isItSignUpFlow)
    }

    companion object {
        private const val MODE = "mode"
        private const val AUTHENTICATION_MODEL = "authenticationModel"
        private const val SIGN_UP_FLOW = "signUpFlow"
        private const val PASSWORD_SET = "passwordSet"

        /**
         * Missing flags read as true, matching the constructor defaults. A missing mode reads as
         * 0.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): SignUpEnterPasswordArgs = SignUpEnterPasswordArgs(
            bundle.getInt(MODE),
            requireNotNull(BundleCompat.getParcelable(bundle, AUTHENTICATION_MODEL, AuthenticationModel::class.java)) {
                "Required argument \"$AUTHENTICATION_MODEL\" is missing"
            },
            bundle.getBoolean(SIGN_UP_FLOW, true),
            bundle.getBoolean(PASSWORD_SET, true),
        )
    }
}
