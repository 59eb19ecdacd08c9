package com.server.auditor.ssh.client.models

/** Which end-of-plan screen the account is to see, as the server names the expired plan. */
sealed class ExpiredSubscriptionScreenType {
    data object ExpiredProTrial : ExpiredSubscriptionScreenType()
    data object ExpiredProPaid : ExpiredSubscriptionScreenType()
    /** A paid Pro user whose team trial ended; hasMembers: others joined the team. */
    data class ExpiredProPaidAndTrialTeamOwner(val hasMembers: Boolean) : ExpiredSubscriptionScreenType()
    data object ExpiredTrialTeamOwner : ExpiredSubscriptionScreenType()
    data object ExpiredTeamOwner : ExpiredSubscriptionScreenType()
    data object ExpiredTeamMember : ExpiredSubscriptionScreenType()
    data object ExpiredGitHubStudent : ExpiredSubscriptionScreenType()
    data object ExpiredGitHubTeacher : ExpiredSubscriptionScreenType()
    data object TeamTrialOwnerAwaitingDowngrade : ExpiredSubscriptionScreenType()
    data object UndefinedType : ExpiredSubscriptionScreenType()
}
