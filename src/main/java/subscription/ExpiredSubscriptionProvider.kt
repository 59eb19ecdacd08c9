package subscription

import app.hostmenu.LiveSharedPreferences
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.ExpiredSubscriptionScreenType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import soldezo.TeamMembersCountStorage

/**
 * The end-of-plan screen type as the account details store it (the type's name under
 * "expired_screen_type"); no stored or an unknown name is UndefinedType. Whether an expired team
 * trial owner's team has members comes from the stored team members count.
 */
class ExpiredSubscriptionProvider(
    private val preferences: LiveSharedPreferences,
    private val teamMembersCount: TeamMembersCountStorage =
        TeamMembersCountStorage(TermiusStorage.getInstance().keyValueStorage, Dispatchers.IO),
) {

    fun screenType(): ExpiredSubscriptionScreenType =
        screenTypeFor(preferences.preferences.getString(KEY_EXPIRED_SCREEN_TYPE, "") ?: "")

    fun screenTypeFor(name: String): ExpiredSubscriptionScreenType =
        if (name == ExpiredSubscriptionScreenType.ExpiredProPaidAndTrialTeamOwner::class.simpleName) {
            ExpiredSubscriptionScreenType.ExpiredProPaidAndTrialTeamOwner(
                hasMembers = runBlocking { teamMembersCount.getTeamMembersCount() } > 0
            )
        } else {
            screenTypes.firstOrNull { it::class.simpleName == name } ?: ExpiredSubscriptionScreenType.UndefinedType
        }

    companion object {
        const val KEY_EXPIRED_SCREEN_TYPE = "expired_screen_type"

        private val screenTypes = listOf(
            ExpiredSubscriptionScreenType.ExpiredProTrial,
            ExpiredSubscriptionScreenType.ExpiredProPaid,
            ExpiredSubscriptionScreenType.ExpiredTrialTeamOwner,
            ExpiredSubscriptionScreenType.ExpiredTeamOwner,
            ExpiredSubscriptionScreenType.ExpiredTeamMember,
            ExpiredSubscriptionScreenType.ExpiredGitHubStudent,
            ExpiredSubscriptionScreenType.ExpiredGitHubTeacher,
            ExpiredSubscriptionScreenType.TeamTrialOwnerAwaitingDowngrade,
        )
    }
}
