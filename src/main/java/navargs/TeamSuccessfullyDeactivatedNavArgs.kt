/*
 * Carries the EndOfTeamTrialTargetAction to the team-deactivated screen through a Bundle. toBundle
 * and fromBundle share the key "endOfTeamTrialTargetAction".
 */
package navargs

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.navigation.NavArgs
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction

/** The arguments of the team-deactivated screen: what the owner chose when the team trial ended. */
data class TeamSuccessfullyDeactivatedNavArgs(
    val endOfTeamTrialTargetAction: EndOfTeamTrialTargetAction,
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply { putParcelable(TARGET_ACTION, endOfTeamTrialTargetAction) }

    companion object {
        private const val TARGET_ACTION = "endOfTeamTrialTargetAction"

        /**
         * Fails with IllegalArgumentException when the Bundle holds no EndOfTeamTrialTargetAction
         * under that key.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): TeamSuccessfullyDeactivatedNavArgs = TeamSuccessfullyDeactivatedNavArgs(
            requireNotNull(BundleCompat.getParcelable(bundle, TARGET_ACTION, EndOfTeamTrialTargetAction::class.java)) {
                "Required argument \"$TARGET_ACTION\" is missing"
            }
        )
    }
}
