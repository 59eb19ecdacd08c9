/*
 * Decides whether the team-trial view or the regular view shows, reports that state to analytics
 * and builds a sorted list of team users for the view. The trial flag is read from the shared
 * storage singleton and refreshed on each attach. A background owner-or-member check starts when
 * the presenter is built. loadTeamUsers waits for that check to decide whether to add the extra
 * TeamUser.Online entry. The team members live data comes from the repository taken in the init
 * block, and its member lists are passed back in through loadTeamUsers.
 */
package com.server.auditor.ssh.client.presenters.team

import app.accounts.AccountAccessStore
import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.team.S3Tree
import com.server.auditor.ssh.client.models.TeamUser
import com.server.auditor.ssh.client.models.UserType
import com.server.auditor.ssh.client.synchronization.api.models.teams.TeamMemberRole
import app.di.ServiceLocator
import app.trialpromo.KeyValueStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import account.subscription.AccountUserType
import soldezo.TeamMembersRepository

class TeamPresencePresenter : MvpPresenter<S3Tree>() {

    /**
     * Read once when the presenter is built, so a later change to the API key is not picked up; it
     * is null when there is no API key.
     */
    private val username = TermiusStorage.getInstance().apiKey?.username
    private val termiusStorage = TermiusStorage.getInstance()
    private val avoAnalytics = AvoAnalytics.getInstance()

    /**
     * True while the team trial is not finished; the initial value is overwritten on every
     * attachView.
     */
    private var isNotInTrial = !termiusStorage.isTeamTrialFinished()

    private val teamMembersRepository: TeamMembersRepository
    init {
        val serviceLocator = ServiceLocator
        teamMembersRepository = serviceLocator.secureStore
    }
    fun teamMembersLiveData() = teamMembersRepository.teamMembers

    private val accountUserType = AccountUserType(
        termiusStorage,
        ServiceLocator.keyStore,
        KeyValueStore(termiusStorage.insensitiveKeyValueRepository),
        AccountAccessStore(ServiceLocator.keyStore),
    )

    /**
     * Starts as soon as the presenter is built, so loadTeamUsers can await it without repeating
     * the storage calls. When the trial is finished it checks team ownership, otherwise team
     * membership.
     */
    private val isTeamOwnerDeferred = presenterScope.async {
        if (termiusStorage.isTeamTrialFinished()) {
            termiusStorage.isTeamOwnerUser()
        } else {
            termiusStorage.isTeamMember()
        }
    }

    override fun attachView(view: S3Tree) {
        super.attachView(view)
        // Recomputed on every attach so a trial that ended while the view was away is reflected.
        // The two visibility calls always receive opposite values.
        isNotInTrial = !termiusStorage.isTeamTrialFinished()
        viewState.setTeamTrialVisible(isNotInTrial)
        viewState.setRegularViewVisible(!isNotInTrial)
        if (isNotInTrial) {
            avoAnalytics.onTeamTrialActive()
        } else {
            avoAnalytics.onTeamTrialInactive()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showLoading()
    }

    fun hideLoading() {
        presenterScope.launch {
            viewState.hideLoading()
        }
    }

    fun checkUserType() {
        presenterScope.launch {
            // Only a TeamOwner result shows the username; every other user type gets the
            // trial-limited state instead.
            when (accountUserType.loadUserType()) {
                is UserType.TeamOwner -> viewState.showOwnerUsername(username)
                else -> viewState.setTrialLimited(isNotInTrial)
            }
        }
    }

    fun loadTeamUsers(teamUsers: List<TeamMembersRepository.Member>) {
        presenterScope.launch {
            val teamUserModels = teamUsers.map { teamUser ->
                when (teamUser.role) {
                    TeamMemberRole.OWNER -> TeamUser.Owner(
                        teamUser.id,
                        teamUser.email,
                        teamUser.name,
                        teamUser.avatarUrl
                    )

                    TeamMemberRole.MEMBER -> TeamUser.Member(
                        teamUser.id,
                        teamUser.email,
                        teamUser.name,
                        teamUser.avatarUrl,
                        teamUser.isOnline
                    )

                    TeamMemberRole.EDITOR -> TeamUser.Editor(
                        teamUser.id,
                        teamUser.email,
                        teamUser.name,
                        teamUser.avatarUrl,
                        teamUser.isOnline
                    )
                }
            }

            val finalTeamUsersList = teamUserModels.toMutableList()

            // If awaiting the check throws CancellationException, the exception is caught and the
            // list is shown without the Online entry.
            try {
                if (isTeamOwnerDeferred.await()) {
                    finalTeamUsersList.add(TeamUser.Online)
                }
            } catch (_: CancellationException) { }

            // Lists of zero or one entry skip sorting. Example: two members plus Online give three
            // entries, all ordered by name.
            if (finalTeamUsersList.size > 1) {
                finalTeamUsersList.sortWith { element, other ->
                    compareValues(element.name, other.name)
                }
            }

            viewState.showTeamUsers(finalTeamUsersList)
        }
    }
}
