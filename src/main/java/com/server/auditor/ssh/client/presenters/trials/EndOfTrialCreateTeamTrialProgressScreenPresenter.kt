/*
 * Drives a progress screen that can create a team trial, grant the trial for the stored team, and
 * then send member invitations, reporting completion or an error to the view. onFirstViewAttach
 * starts either at trial creation or directly at invites. The onTrialGranted callback records the
 * end date and runs grantTrial, which sends invites on success. Each invite result, sent or
 * failed, decrements a shared atomic counter, and progress completes when it reaches zero.
 * progressState records the step last entered so dispatchProgressState can run it again.
 */
package com.server.auditor.ssh.client.presenters.trials

import account.subscription.AccountSettingsStore
import app.account.TeamMemberInviter
import app.crypto.KeyPairCrypto
import app.di.ServiceLocator
import app.hostmenu.DateParser
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.trials.EndOfTrialProgressView
import com.server.auditor.ssh.client.models.teams.TeamMemberInvitation
import account.TrialResponse2
import app.invite.RoleInviteItem
import teamtrial.CreateTeamTrialUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import soldezo.InviteSender
import soldezo.TeamTrialCreator
import soldezo.TrialGrantUseCase
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger

class EndOfTrialCreateTeamTrialProgressScreenPresenter(
    private val teamName: String,
    private val teamMemberInvites: List<TeamMemberInvitation>,
    private val shouldCreateTeam: Boolean,
    private val isTrialGranted: Boolean
) : MvpPresenter<EndOfTrialProgressView>(), CreateTeamTrialUseCase.Callbacks,
    TeamMemberInviter.InviteCallback {

    /**
     * Adding 14 to DAY_OF_WEEK rolls into later fields, so this is 14 days from now; it is
     * replaced only when onTrialGranted parses a date.
     */
    private var grantedUntilCalendar: Calendar = Calendar.getInstance().apply {
        // Default end date until the server reports the real one
        add(Calendar.DAY_OF_WEEK, 14)
    }
    /**
     * Each step function sets its state on entry, so a state names the step being attempted, not a
     * finished one.
     */
    private sealed class ProgressState {
        object IdleState : ProgressState()
        object InvitingState : ProgressState()
        object GrantedState : ProgressState()
    }

    /**
     * Starts at the invite count and is decremented once per sent or failed invite callback; with
     * no invites, sendInvitesSequentially completes without using it.
     */
    private val pendingInvitesCounter = AtomicInteger(teamMemberInvites.size)
    private var progressState: ProgressState = ProgressState.IdleState

    private val createTeamTrialUseCase: CreateTeamTrialUseCase
    private val inviteMembersUseCase: TeamMemberInviter
    private val trialGrantUseCase: TrialGrantUseCase
    private val appInstance = AppStorage.getInstance()

    /**
     * The presenter passes itself as the callback target, so use case results come back to the
     * overrides below.
     */
    init {
        val serviceLocator = ServiceLocator

        val teamTrialCreator = TeamTrialCreator(
            serviceLocator.getSyncApiClientFactory(),
            serviceLocator.getIoDispatcher()
        )

        val accountSettingsStore = AccountSettingsStore(
            Dispatchers.IO,
            AppStorage.getInstance()
        )

        createTeamTrialUseCase = CreateTeamTrialUseCase(
            teamTrialCreator,
            accountSettingsStore,
            this@EndOfTrialCreateTeamTrialProgressScreenPresenter
        )

        inviteMembersUseCase = TeamMemberInviter(
            InviteSender(
                serviceLocator.getSyncApiClientFactory(),
                serviceLocator.getIoDispatcher()
            ),
            this
        )
        trialGrantUseCase = TrialGrantUseCase(
            serviceLocator.getSyncApiClientFactory(),
            serviceLocator.getIoDispatcher(),
            KeyPairCrypto.Factory()
        )
    }

    fun onRetryClicked() {
    }

    /**
     * Reruns the step recorded in progressState; for example, after grantTrial shows an error, the
     * state is still GrantedState, so the grant is requested again.
     */
    fun dispatchProgressState() {
        presenterScope.launch {
            when (progressState) {
                ProgressState.IdleState -> createTeamTrialRequest()
                ProgressState.InvitingState -> sendInvitesSequentially()
                ProgressState.GrantedState -> grantTrial()
            }
        }
    }

    /**
     * After a 250 ms pause, shows grantedUntilCalendar if the constructor flag says the trial was
     * granted; otherwise it closes the screen.
     */
    fun showGrantedUntil() {
        presenterScope.launch {
            delay(250)
            if (isTrialGranted) {
                viewState.showTrialStarted(grantedUntilCalendar)
            } else {
                viewState.closeScreen()
            }
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // Progress is shown before any request starts, so the view is busy while the first step
        // runs.
        viewState.startProgress()

        presenterScope.launch {
            if (shouldCreateTeam) createTeamTrialRequest() else {
                sendInvitesSequentially()
            }
        }
    }

    override fun onTrialGrantFailed() {
        presenterScope.launch {
            viewState.showOopsScreen()
        }
    }

    /**
     * A null response or an unparseable validUntil keeps the 14-day default, and the grant still
     * goes ahead.
     */
    override fun onTrialGranted(response: TrialResponse2?) {
        presenterScope.launch {
            response?.let {
                val date = DateParser.parse(it.validUntil)
                if (date != null) {
                    grantedUntilCalendar.time = date
                }
            }
            grantTrial()
        }
    }

    /**
     * Both success and failure count toward completion, so a failed invite does not show an error
     * screen.
     */
    override fun onInviteSent(invitees: List<RoleInviteItem>) {
        presenterScope.launch {
            onInviteCompleted()
        }
    }

    override fun onInviteFailed(invitees: List<RoleInviteItem>) {
        presenterScope.launch {
            onInviteCompleted()
        }
    }

    /**
     * Has no parameters and overrides nothing; it only shows the error screen.
     */
    fun onInviteFailed() {
        presenterScope.launch {
            viewState.showOopsScreen()
        }
    }

    /**
     * With 3 invites, the third callback brings the counter to 0 and completes progress, whatever
     * order the results arrive in.
     */
    private fun onInviteCompleted() {
        val remaining = pendingInvitesCounter.decrementAndGet()
        if (remaining <= 0) {
            viewState.completeProgress()
        }
    }

    override fun onInvitesUpdated(invitees: List<RoleInviteItem>) {
    }

    /**
     * The team id comes from AppStorage; when it is null, the error is shown and no grant request
     * is made.
     */
    private suspend fun grantTrial() {
        progressState = ProgressState.GrantedState
        val teamId = appInstance.teamId
        if (teamId == null) {
            viewState.showOopsScreen()
            return
        }
        val trialGrantResult = trialGrantUseCase.grant(teamId)
        if (trialGrantResult is TrialGrantUseCase.Result.Success) {
            sendInvitesSequentially()
        } else viewState.showOopsScreen()
    }

    /**
     * Invites go out in list order, with the role passed as its string form; completion is
     * reported through the invite callbacks, not here.
     */
    private suspend fun sendInvitesSequentially() {
        progressState = ProgressState.InvitingState
        if (teamMemberInvites.isEmpty()) {
            viewState.completeProgress()
            return
        }
        teamMemberInvites.forEach {
            inviteMembersUseCase.sendInvite(it.email, it.role.toString())
        }
    }

    /**
     * Sends the team name with an empty list; the outcome arrives through the use case callbacks.
     */
    private suspend fun createTeamTrialRequest() {
        progressState = ProgressState.IdleState
        createTeamTrialUseCase.createTeamTrial(
            teamName,
            emptyList()
        )
    }

    companion object
}
