/*
 * Carries a granted team trial's end date to its screen through a navigation Bundle, which
 * toBundle writes and fromBundle reads under one key.
 */
package args

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.navigation.NavArgs
import java.util.Calendar

/** The arguments of the team-trial-started screen: the day the granted team trial ends. */
data class EndOfTrialTeamTrialStartedScreenArgs(
    val grantedUntilDate: Calendar,
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply { putSerializable(GRANTED_UNTIL_DATE, grantedUntilDate) }

    companion object {
        private const val GRANTED_UNTIL_DATE = "grantedUntilDate"

        /**
         * Fails with IllegalArgumentException, naming the key, when the bundle holds no date under
         * it.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): EndOfTrialTeamTrialStartedScreenArgs = EndOfTrialTeamTrialStartedScreenArgs(
            requireNotNull(BundleCompat.getSerializable(bundle, GRANTED_UNTIL_DATE, Calendar::class.java)) {
                "Required argument \"$GRANTED_UNTIL_DATE\" is missing"
            }
        )
    }
}
