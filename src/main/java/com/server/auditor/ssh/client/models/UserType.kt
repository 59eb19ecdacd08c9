package com.server.auditor.ssh.client.models

/**
 * The account's plan as the screens tell it apart: built by AccountUserType from the stored user
 * type, plan name and the first access object.
 */
sealed class UserType {

    data class Starter(val accountName: String?) : UserType()

    data class Pro(
        val accountName: String?,
        val expired: Boolean,
        val subscriptionPeriod: SubscriptionPeriod?,
    ) : UserType()

    data class ProTrial(
        val accountName: String?,
        val expired: Boolean,
        val subscriptionPeriod: SubscriptionPeriod?,
    ) : UserType()

    data class GitHubStudent(
        val accountName: String?,
        val expired: Boolean,
        val subscriptionPeriod: SubscriptionPeriod?,
        val userName: String,
    ) : UserType() {
        /** The team the plan came with (the owner tag of the account's access object); "" for none. */
        val teamName: String
            get() = accountName.orEmpty()
    }

    data class GitHubTeacher(
        val accountName: String?,
        val expired: Boolean,
        val subscriptionPeriod: SubscriptionPeriod?,
        val userName: String,
    ) : UserType() {
        /** The team the plan came with (the owner tag of the account's access object); "" for none. */
        val teamName: String
            get() = accountName.orEmpty()
    }

    data class TeamOwner(
        val accountName: String?,
        val expired: Boolean,
        val subscriptionPeriod: SubscriptionPeriod?,
        val userName: String,
    ) : UserType()

    data class BusinessTeamOwner(
        val accountName: String?,
        val expired: Boolean,
        val subscriptionPeriod: SubscriptionPeriod?,
        val userName: String,
    ) : UserType()

    data class TeamMember(
        val accountName: String?,
        val expired: Boolean,
        val userName: String,
        val subscriptionPeriod: SubscriptionPeriod?,
    ) : UserType()

    data class BusinessTeamMember(
        val accountName: String?,
        val expired: Boolean,
        val userName: String,
        val subscriptionPeriod: SubscriptionPeriod?,
    ) : UserType()

    data class TeamTrialOwner(
        val accountName: String?,
        val teamTrialExpired: Boolean,
        val period: SubscriptionPeriod?,
        val userName: String,
    ) : UserType() {
        val subscriptionPeriod: SubscriptionPeriod?
            get() = period
    }

    /** A team trial owner who also pays for a personal Pro plan. */
    data class TeamTrialWithPro(
        val teamTrialUserType: TeamTrialOwner,
        val proUserType: Pro,
    ) : UserType()

    data object Undefined : UserType()
}
