/*
 * Turns the sign-in password step's four arguments into a Bundle and back. toBundle and fromBundle
 * share one private key per field. Only the AuthenticationModel is required; the other values fall
 * back to the Bundle getters' defaults.
 */
package navargs

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.navigation.NavArgs
import com.server.auditor.ssh.client.models.account.AuthenticationModel

/** The sign-in password step's arguments: the flow's mode, who signs in, and how. */
data class SignInEnterPasswordArgs(
    val mode: Int,
    val authenticationModel: AuthenticationModel,
    val isLoginFlow: Boolean,
    val isTouchIdEnabled: Boolean,
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putInt(MODE, mode)
        putParcelable(AUTHENTICATION_MODEL, authenticationModel)
        putBoolean(IS_LOGIN_FLOW, isLoginFlow)
        putBoolean(IS_TOUCH_ID_ENABLED, isTouchIdEnabled)
    }

    companion object {
        private const val MODE = "mode"
        private const val AUTHENTICATION_MODEL = "authenticationModel"
        private const val IS_LOGIN_FLOW = "isLoginFlow"
        private const val IS_TOUCH_ID_ENABLED = "isTouchIdEnabled"

        /**
         * A missing mode reads as 0 and missing flags read as false. A missing AuthenticationModel
         * throws IllegalArgumentException.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): SignInEnterPasswordArgs = SignInEnterPasswordArgs(
            bundle.getInt(MODE),
            requireNotNull(BundleCompat.getParcelable(bundle, AUTHENTICATION_MODEL, AuthenticationModel::class.java)) {
                "Required argument \"$AUTHENTICATION_MODEL\" is missing"
            },
            bundle.getBoolean(IS_LOGIN_FLOW),
            bundle.getBoolean(IS_TOUCH_ID_ENABLED),
        )
    }
}
