/*
 * Builds the list for TeamMembersAdapter from three fields: whether the user is the owner, the
 * members from the presenter, and the pending invitations fetched here. Each presenter callback or
 * finished fetch updates one of these fields and calls showItems, which rebuilds the whole list.
 * reload starts a member fetch through the secure store, whose result reaches the presenter
 * through its live data, and then fetches the invites. Invites are sent through TeamMemberInviter,
 * which reports back through the callbacks at the end; a successful send reloads.
 */
package com.server.auditor.ssh.client.fragments.team

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.TeamMemberInviter
import app.databinding.TeamPresenceScreenBinding
import app.di.ServiceLocator
import app.invite.RoleInviteItem
import app.lifecycle.launch
import app.team.TeamMembersAdapter
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.team.S3Tree
import com.server.auditor.ssh.client.models.HistoryUpdateEvent
import com.server.auditor.ssh.client.models.InvitationStatus
import com.server.auditor.ssh.client.models.TeamUser
import com.server.auditor.ssh.client.presenters.team.TeamPresencePresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import soldezo.InviteSender
import soldezo.PendingInvitesRepository

/**
 * The team screen: the owner, the members and the invitations not yet accepted, from the sync
 * server; the owner can invite a member by email.
 */
class TeamPresenceScreen : MvpAppCompatFragment(), S3Tree, TeamMemberInviter.InviteCallback {

    private var _binding: TeamPresenceScreenBinding? = null
    private val binding: TeamPresenceScreenBinding
        get() = _binding ?: throw IllegalStateException()

    private val presenter by moxyPresenter { TeamPresencePresenter() }

    /**
     * The adapter's button callback opens the invite dialog.
     */
    private val adapter = TeamMembersAdapter { showInviteDialog() }
    private val pendingInvitesRepository =
        PendingInvitesRepository(ServiceLocator.getSyncApiClientFactory(), ServiceLocator.getIoDispatcher())
    private val inviter = TeamMemberInviter(
        InviteSender(ServiceLocator.getSyncApiClientFactory(), ServiceLocator.getIoDispatcher()), this
    )

    /**
     * Becomes true only in showOwnerUsername, and nothing here resets it.
     */
    private var isOwner = false
    private var members = listOf<TeamUser>()
    private var pendingInvites = listOf<HistoryUpdateEvent>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = TeamPresenceScreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.teamMembersList.layoutManager = LinearLayoutManager(requireContext())
        binding.teamMembersList.adapter = adapter
        // Each members emission goes back to the presenter. The observer is bound to the view
        // lifecycle, so it stops with the view.
        presenter.teamMembersLiveData().observe(viewLifecycleOwner) { presenter.loadTeamUsers(it) }
        presenter.checkUserType()
        reload()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /** Fetches the members (the presenter gets them through the repository) and the pending invites. */
    private fun reload() {
        viewLifecycleOwner.launch {
            // Members are fetched first and the invites after. If the invite fetch fails, the old
            // invites stay and the list is not rebuilt, but the loader is hidden in both cases.
            ServiceLocator.secureStore.fetchTeamMembers()
            val invites = pendingInvitesRepository.fetchPendingInvites()
            if (invites is PendingInvitesRepository.Result.Success) {
                pendingInvites = invites.inviteResponse.objects.map {
                    // An invite row carries only its email; the other fields are fixed to null, 0
                    // and false, with PENDING status.
                    HistoryUpdateEvent.PendingInvitation(it.email, null, 0L, false, InvitationStatus.PENDING)
                }
                showItems()
            }
            presenter.hideLoading()
        }
    }

    private fun showInviteDialog() {
        val email = EditText(requireContext()).apply {
            id = R.id.team_invite_email
            setHint(R.string.team_presence_invite_email_hint)
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.team_presence_invite_member)
            .setView(email)
            .setPositiveButton(R.string.team_presence_invite_send) { _, _ ->
                viewLifecycleOwner.launch { inviter.sendInvite(email.text.toString().trim(), "member") }
            }
            .show()
    }

    private fun showItems() {
        // The fetch may finish after the view is gone. Reading binding would then throw, so this
        // returns early.
        if (_binding == null) return
        val items = mutableListOf<HistoryUpdateEvent>()
        // Order: the invite button (for the owner only), then the members in the given order, then
        // the pending invites.
        if (isOwner) items += HistoryUpdateEvent.Button
        members.forEach { user ->
            when (user) {
                is TeamUser.Owner -> items += HistoryUpdateEvent.Owner(user.name ?: user.email, user.avatarUrl, user.id, false)
                is TeamUser.Member -> items += HistoryUpdateEvent.Member(user.name ?: user.email, user.avatarUrl, user.id, user.isOnline, null)
                is TeamUser.Editor -> items += HistoryUpdateEvent.Member(user.name ?: user.email, user.avatarUrl, user.id, user.isOnline, null)
                // Online entries produce no row, and editors are shown as member rows.
                TeamUser.Online -> Unit
            }
        }
        items += pendingInvites
        adapter.setItems(items)
    }

    // S3Tree

    override fun showLoading() {
        binding.progress.isVisible = true
    }

    override fun hideLoading() {
        binding.progress.isVisible = false
    }

    override fun setTeamTrialVisible(isVisible: Boolean) {
        binding.teamMembersList.isVisible = isVisible
    }

    override fun setRegularViewVisible(isVisible: Boolean) {
        binding.regularView.isVisible = isVisible
    }

    override fun showOwnerUsername(username: String?) {
        // Sets the owner flag and rebuilds the list, so the invite button appears.
        isOwner = true
        binding.ownerUsername.isVisible = true
        binding.ownerUsername.text = username
        showItems()
    }

    override fun setTrialLimited(isTrialLimited: Boolean) {
        binding.teamTrialBanner.isVisible = isTrialLimited
    }

    override fun showTeamUsers(teamUsers: List<TeamUser>) {
        members = teamUsers
        showItems()
    }

    // TeamMemberInviter.InviteCallback

    override fun onInviteSent(invitees: List<RoleInviteItem>) = reload()

    override fun onInviteFailed(invitees: List<RoleInviteItem>) {
        // Only the first failed invitee's message is shown.
        invitees.firstOrNull()?.let { Toast.makeText(requireContext(), it.messageData, Toast.LENGTH_LONG).show() }
    }

    override fun onInvitesUpdated(invitees: List<RoleInviteItem>) = Unit
}
