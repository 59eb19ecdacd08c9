package navargs

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The sign-up chooser's arguments, read under the keys the welcome screen's directions write:
 * the feature that opened it (featureType), whether it came from onboarding and may be skipped
 * (needCreateTrialAccount) and whether keys and passwords are to be synced (needSyncKeysAndPasswords).
 */
data class SignUpChooserScreenArgs(
    val openFrom: Int,
    val openOnboarding: Boolean,
    val sharedAuthTokenSessionId: Boolean,
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SignUpChooserScreenArgs = SignUpChooserScreenArgs(
            bundle.getInt("featureType"),
            bundle.getBoolean("needCreateTrialAccount"),
            bundle.getBoolean("needSyncKeysAndPasswords"),
        )
    }
}
