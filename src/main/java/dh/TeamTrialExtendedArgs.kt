package dh

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.navigation.NavArgs
import java.util.Calendar

/** The arguments of the team-trial-extended screen: the days it was extended by, the days left and the new end. */
data class TeamTrialExtendedArgs(
    val extendedDays: Int,
    val trialDays: Int,
    val extendedUntilDate: Calendar,
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putInt("extendedDays", extendedDays)
        putInt("trialDays", trialDays)
        putSerializable("extendedUntilDate", extendedUntilDate)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = TeamTrialExtendedArgs(
            bundle.getInt("extendedDays"),
            bundle.getInt("trialDays"),
            requireNotNull(BundleCompat.getSerializable(bundle, "extendedUntilDate", Calendar::class.java)),
        )
    }
}
