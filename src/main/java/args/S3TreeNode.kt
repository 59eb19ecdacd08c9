package args

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.navigation.NavArgs
import com.server.auditor.ssh.client.models.teams.TeamMemberInvitation

/**
 * The arguments of the screen that creates the team trial: the people to invite, whether the team
 * is still to be created, and whether the trial is granted (its end date is shown then).
 */
data class S3TreeNode(
    val invites: Array<TeamMemberInvitation> = emptyArray(),
    val isFromInsights: Boolean = true,
    val trialScreenOpenSource: Boolean = true,
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putParcelableArray(INVITES, invites)
        putBoolean(IS_FROM_INSIGHTS, isFromInsights)
        putBoolean(TRIAL_SCREEN_OPEN_SOURCE, trialScreenOpenSource)
    }

    companion object {
        private const val INVITES = "invites"
        private const val IS_FROM_INSIGHTS = "isFromInsights"
        private const val TRIAL_SCREEN_OPEN_SOURCE = "trialScreenOpenSource"

        @JvmStatic
        fun fromBundle(bundle: Bundle): S3TreeNode = S3TreeNode(
            BundleCompat.getParcelableArray(bundle, INVITES, TeamMemberInvitation::class.java)
                ?.map { it as TeamMemberInvitation }?.toTypedArray() ?: emptyArray(),
            bundle.getBoolean(IS_FROM_INSIGHTS, true),
            bundle.getBoolean(TRIAL_SCREEN_OPEN_SOURCE, true),
        )
    }
}
