/*
 * Drives everything through ExpiredTeamMemberPresenter. Once the view exists, the screen asks for
 * the message and the team name, and the answers come back through showMessage and showTeamName.
 * Continue goes through the presenter, which calls showDismissed back.
 */
package com.server.auditor.ssh.client.fragments.team

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.databinding.ExpiredTeamMemberScreenBinding
import app.lifecycle.launch
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.ExpiredTeamMemberView
import com.server.auditor.ssh.client.presenters.team.ExpiredTeamMemberPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** Tells a team member that the team's subscription has ended; Continue closes it. */
class ExpiredTeamMemberScreen : MvpAppCompatFragment(), ExpiredTeamMemberView {

    private var _binding: ExpiredTeamMemberScreenBinding? = null
    /**
     * Throws when read outside the span from onCreateView to onDestroyView.
     */
    private val binding: ExpiredTeamMemberScreenBinding
        get() = _binding ?: throw IllegalStateException()

    private val presenter by moxyPresenter { ExpiredTeamMemberPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ExpiredTeamMemberScreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.continueButton.setOnClickListener { presenter.showDismissed() }
        // Requested only after the binding is inflated, because these callbacks write to it
        // directly.
        presenter.showMessage()
        presenter.showTeamName()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun setTitle(title: String) {
        binding.title.text = getString(R.string.expired_team_member_title, title)
    }

    override fun showLoaded() = Unit

    override fun showMessage() {
        binding.message.isVisible = true
    }

    override fun showTeamName(teamName: String) {
        // An empty name hides the line, although its text is still set.
        binding.teamName.isVisible = teamName.isNotEmpty()
        binding.teamName.text = getString(R.string.expired_team_member_team, teamName)
    }

    override fun showDismissed() {
        // Finishes the whole hosting activity, not just this fragment.
        launch { requireActivity().finish() }
    }
}
