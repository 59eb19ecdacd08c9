/*
 * Stores account, team and authorized-feature data from server responses in TermiusStorage and its
 * shared preferences, with every save running on the injected IO dispatcher. Each save method
 * opens its own preferences editor. It writes or removes keys depending on whether a response
 * field is null, then commits with apply(). A new response therefore overwrites earlier values,
 * and a missing section clears stale keys. saveTeam also updates crypto params and the analytics
 * team id alongside the preference edits.
 */
package account.subscription

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CreateATeamResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import app.analytics.AvoAnalytics

class AccountSettingsStore(
    private val ioDispatcher: CoroutineDispatcher,
    private val termiusStorage: TermiusStorage
) {
    suspend fun saveAuthorizedFeatures(response: AccountResponse) {
        withContext(ioDispatcher) {
            val sharedPreferencesEditor = termiusStorage.sharedPreferences().edit()

            // When authorizedFeatures is present, each flag is written only if it is non-null, so
            // a null flag keeps its stored value. Only a missing authorizedFeatures object removes
            // both keys.
            if (response.authorizedFeatures != null) {
                response.authorizedFeatures.showCreateTeamPromotions?.let {
                    sharedPreferencesEditor.putBoolean("authorized_feature_show_create_team_promo", it)
                }

                response.authorizedFeatures.isEligibleForTrialExtend?.let {
                    sharedPreferencesEditor.putBoolean("is_eligible_for_trial_extend", it)
                }
            } else {
                sharedPreferencesEditor.remove("authorized_feature_show_create_team_promo")
                sharedPreferencesEditor.remove("is_eligible_for_trial_extend")
            }

            // A null expiredScreenType removes the key rather than storing null, so readers see it
            // as absent.
            if (response.expiredScreenType != null) {
                sharedPreferencesEditor.putString("expired_screen_type", response.expiredScreenType)
            } else {
                sharedPreferencesEditor.remove("expired_screen_type")
            }

            // apply() commits all edits above to memory as one batch and writes them to disk in
            // the background. Edits made without reaching this line are discarded.
            sharedPreferencesEditor.apply()
        }
    }

    suspend fun saveTeam(response: CreateATeamResponse) {
        withContext(ioDispatcher) {
            val sharedPreferencesEditor = termiusStorage.sharedPreferences().edit()

            // A team with a non-null value writes into the crypto params looked up by the owner's
            // bytes, stores the owner flag and tags analytics with the team id.
            if (response.team != null) {
                val cryptoParam = termiusStorage.cryptoParamsFor(response.team.owner.toByteArray())
                cryptoParam.setMasterKey(response.team.name.toByteArray())
                sharedPreferencesEditor.putBoolean("key_is_team_owner", response.team.isOwner)
                AvoAnalytics.getInstance().setTeamId(response.team.id)
            } else {
                // With no team, the crypto params obtained for null have their master key, hash
                // and MAC key cleared through the chained setters. The owner flag and the
                // analytics team id are dropped too.
                termiusStorage.cryptoParamsFor(null)
                    .setMasterKey(null)
                    .setHash(null)
                    .setMacKey(null)

                sharedPreferencesEditor.remove("key_is_team_owner")
                AvoAnalytics.getInstance().clearTeamId()
            }

            sharedPreferencesEditor.apply()
        }
    }

    suspend fun saveAccountDetails(response: AccountResponse) {
        withContext(ioDispatcher) {
            val sharedPreferencesEditor = termiusStorage.sharedPreferences().edit()

            // The plan type goes through TermiusStorage's own setter rather than this editor, so
            // it does not wait on the apply() below.
            termiusStorage.setPlanType(response.planType)
            sharedPreferencesEditor.putString("key_account_now", response.now)
            sharedPreferencesEditor.putString("key_account_user_type", response.userType)
            // The name the account screen's "Managed by" shows (AppStorage.getNameBytes).
            sharedPreferencesEditor.putString("key_account_full_name", response.fullName)

            // The period bounds are written or removed together, so from and until never come from
            // different responses.
            if (response.currentPeriod != null) {
                sharedPreferencesEditor.putString("key_user_account_period_from", response.currentPeriod.from)
                sharedPreferencesEditor.putString("key_user_account_period_until", response.currentPeriod.until)
            } else {
                sharedPreferencesEditor.remove("key_user_account_period_from")
                sharedPreferencesEditor.remove("key_user_account_period_until")
            }

            sharedPreferencesEditor.apply()
        }
    }

    suspend fun saveBooleanFlag(flag: Boolean) {
        withContext(ioDispatcher) {
            termiusStorage.setBooleanFlag(flag)
        }
    }
}
