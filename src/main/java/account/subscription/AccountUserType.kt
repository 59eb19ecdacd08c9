/*
 * Turns the account-type string stored under key_account_user_type into a UserType. It adds the
 * plan name, the stored name bytes, and the owner tag and period of the first access object. Both
 * entry points go through userTypeFor, which reads all of these again on each call.
 * userTypeLiveData does the mapping again on every emission of the preference. loadUserType reads
 * the string once and maps it on the IO dispatcher. For the GitHub, Premium and Trial expired
 * strings, the result drops to Starter once the trial promo is marked shown.
 */
package account.subscription

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import app.accounts.AccountAccessStore
import app.hostmenu.LiveSharedPreferences
import app.trialpromo.KeyValueStore
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.models.SubscriptionPeriod
import com.server.auditor.ssh.client.models.UserType
import com.server.auditor.ssh.client.models.isAutoRenewable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AccountUserType(
    private val termiusStorage: AppStorage,
    private val liveSharedPreferences: LiveSharedPreferences,
    private val trialPromoShowedInteractor: KeyValueStore,
    private val accountAccessObjectsInteractor: AccountAccessStore
) {

    /**
     * The stored string is collected with "" as its default, which matches no branch, so an absent
     * key emits Undefined. androidx map runs userTypeFor on the main thread, so the storage and
     * access-object reads happen there, unlike in loadUserType.
     */
    fun userTypeLiveData(): LiveData<UserType> {
        val liveData: LiveData<String> = liveSharedPreferences.stringFlow(KEY_ACCOUNT_USER_TYPE, "").asLiveData()
        return liveData.map { storedType ->
            userTypeFor(storedType)
        }
    }

    /**
     * Only the first access object counts. If there are none, ownerTag and subscriptionPeriod are
     * both null and flow into every UserType as null.
     */
    private fun userTypeFor(storedType: String): UserType {
        val planName = termiusStorage.getPlanName()
        // Missing name bytes decode to an empty user name instead of failing.
        val nameRaw = termiusStorage.getNameBytes() ?: ByteArray(0)
        val userFullName = String(nameRaw, Charsets.UTF_8)
        val accessEntity = accountAccessObjectsInteractor.loadAccessObjects().firstOrNull()
        val ownerTag = accessEntity?.ownerTag
        val periodData = accessEntity?.periodData
        // A period is built only when periodData exists, copying its start and end dates
        // unchanged.
        val subscriptionPeriod = periodData?.let { pd -> SubscriptionPeriod(pd.startDate, pd.endDate) }

        return when (storedType) {
            GITHUB_TEACHER -> UserType.GitHubTeacher(ownerTag, false, subscriptionPeriod, userFullName)
            GITHUB_TEACHER_EXPIRED -> {
                // Once the trial promo has been shown, an expired plan falls back to Starter
                if (trialPromoShowedInteractor.isShown()) {
                    UserType.Starter(ownerTag)
                } else {
                    UserType.GitHubTeacher(ownerTag, true, subscriptionPeriod, userFullName)
                }
            }
            GITHUB_STUDENT -> UserType.GitHubStudent(ownerTag, false, subscriptionPeriod, userFullName)
            GITHUB_STUDENT_EXPIRED -> {
                if (trialPromoShowedInteractor.isShown()) {
                    UserType.Starter(ownerTag)
                } else {
                    UserType.GitHubStudent(ownerTag, true, subscriptionPeriod, userFullName)
                }
            }
            FREE_TYPE -> UserType.Starter(ownerTag)
            PREMIUM_TYPE -> {
                // The plan name must equal "Premium Team Trial Expired" exactly. If it does, the
                // result pairs an expired team-trial owner with a Pro entry. For example, a period
                // for which isAutoRenewable is true gives Pro(ownerTag, true, period). Any other
                // plan name gives Pro with the flag false.
                if (planName == PREMIUM_TEAM_TRIAL_EXPIRED) {
                    val teamOwner = UserType.TeamTrialOwner(
                        accountName = ownerTag,
                        teamTrialExpired = true,
                        period = subscriptionPeriod,
                        userName = userFullName
                    )
                    // With no period, the auto-renew flag falls back to false.
                    UserType.TeamTrialWithPro(teamOwner, UserType.Pro(ownerTag, subscriptionPeriod?.isAutoRenewable() ?: false, subscriptionPeriod))
                } else {
                    UserType.Pro(ownerTag, false, subscriptionPeriod)
                }
            }
            PREMIUM_TYPE_EXPIRED -> {
                if (trialPromoShowedInteractor.isShown()) {
                    UserType.Starter(ownerTag)
                } else {
                    UserType.Pro(ownerTag, true, subscriptionPeriod)
                }
            }
            TRIAL_TYPE -> {
                // A Trial user is a team-trial owner when storage reports a team trial, and a
                // ProTrial (not expired) otherwise.
                if (termiusStorage.isTeamTrial()) {
                    val teamTrialOwner = UserType.TeamTrialOwner(
                        accountName = ownerTag,
                        teamTrialExpired = false,
                        period = subscriptionPeriod,
                        userName = userFullName
                    )
                    // This flag is read once at mapping time and not observed. A change to it
                    // alone does not make userTypeLiveData emit again until the user-type key
                    // changes.
                    val hasPersonalSubscription = liveSharedPreferences.preferences.getBoolean(KEY_ACCOUNT_HAS_PERSONAL_SUBSCRIPTION, false)
                    if (hasPersonalSubscription) {
                        val proUserType = UserType.Pro(
                            ownerTag,
                            subscriptionPeriod?.isAutoRenewable() ?: false,
                            subscriptionPeriod
                        )
                        UserType.TeamTrialWithPro(teamTrialOwner, proUserType)
                    } else {
                        // Without a personal subscription, the bare team-trial owner is returned
                        // with no Pro part.
                        teamTrialOwner
                    }
                } else {
                    UserType.ProTrial(ownerTag, false, subscriptionPeriod)
                }
            }
            TRIAL_TYPE_EXPIRED -> {
                if (trialPromoShowedInteractor.isShown()) {
                    UserType.Starter(ownerTag)
                } else {
                    UserType.ProTrial(ownerTag, true, subscriptionPeriod)
                }
            }
            TEAM_TYPE -> {
                // Only a plan name exactly equal to "Business" picks the business owner. Every
                // other plan-name value gives a plain TeamOwner.
                val teamOwnerPream = when {
                    planName == BUSINESS_PAID -> UserType.BusinessTeamOwner(ownerTag, false, subscriptionPeriod, userFullName)
                    else -> UserType.TeamOwner(ownerTag, false, subscriptionPeriod, userFullName)
                }
                teamOwnerPream
            }
            TEAM_TYPE_EXPIRED -> {
                // Same choice as the active owner case, with the expired flag set to true.
                val teamOwnerPream = when {
                    planName == BUSINESS_PAID -> UserType.BusinessTeamOwner(ownerTag, true, subscriptionPeriod, userFullName)
                    else -> UserType.TeamOwner(ownerTag, true, subscriptionPeriod, userFullName)
                }
                teamOwnerPream
            }
            TEAM_MEMBER_TYPE -> {
                when {
                    // Team member constructors take the user name before the period, unlike the
                    // owner types.
                    planName == BUSINESS_PAID -> UserType.BusinessTeamMember(ownerTag, false, userFullName, subscriptionPeriod)
                    else -> UserType.TeamMember(ownerTag, false, userFullName, subscriptionPeriod)
                } }
            TEAM_MEMBER_TYPE_EXPIRED -> {
                when {
                    planName == BUSINESS_PAID -> UserType.BusinessTeamMember(ownerTag, true, userFullName, subscriptionPeriod)
                    else -> UserType.TeamMember(ownerTag, true, userFullName, subscriptionPeriod)
                }
            }
            // The team expired strings, including this one, have no Starter fallback: the trial
            // promo flag is never consulted for them.
            TEAM_TRIAL_OWNER_EXPIRED -> {
                UserType.TeamTrialOwner(
                    accountName = ownerTag,
                    teamTrialExpired = true,
                    period = subscriptionPeriod,
                    userName = userFullName
                )
            }
            else -> UserType.Undefined
        }
    }

    /**
     * userTypeFor is called on the IO dispatcher, so callers can suspend from the main thread.
     */
    suspend fun loadUserType(): UserType = withContext(Dispatchers.IO) {
        userTypeFor(getStoredUserType())
    }

    /**
     * Returns "" when the key is missing, which userTypeFor maps to Undefined.
     */
    fun getStoredUserType(): String {
        return liveSharedPreferences.preferences.getString(KEY_ACCOUNT_USER_TYPE, "") ?: ""
    }

    /**
     * The when branches compare these strings exactly and case-sensitively: "Team owner" and "Team
     * Trial owner expired" are distinct.
     */
    companion object Companion {
        private const val KEY_ACCOUNT_USER_TYPE = "key_account_user_type"
        private const val KEY_ACCOUNT_HAS_PERSONAL_SUBSCRIPTION = "key_account_has_personal_subscription"
        private const val BUSINESS_PAID = "Business"
        private const val PREMIUM_TEAM_TRIAL_EXPIRED = "Premium Team Trial Expired"
        private const val GITHUB_TEACHER = "GitHub teacher"
        private const val GITHUB_TEACHER_EXPIRED = "GitHub teacher expired"
        private const val GITHUB_STUDENT = "GitHub student"
        private const val GITHUB_STUDENT_EXPIRED = "GitHub student expired"
        private const val FREE_TYPE = "Free"
        private const val PREMIUM_TYPE = "Premium"
        private const val PREMIUM_TYPE_EXPIRED = "Premium expired"
        private const val TRIAL_TYPE = "Trial"
        private const val TRIAL_TYPE_EXPIRED = "Trial expired"
        private const val TEAM_TYPE = "Team owner"
        private const val TEAM_TYPE_EXPIRED = "Team owner expired"
        private const val TEAM_MEMBER_TYPE = "Team member"
        private const val TEAM_MEMBER_TYPE_EXPIRED = "Team member expired"
        private const val TEAM_TRIAL_OWNER_EXPIRED = "Team Trial owner expired"
    }
}
