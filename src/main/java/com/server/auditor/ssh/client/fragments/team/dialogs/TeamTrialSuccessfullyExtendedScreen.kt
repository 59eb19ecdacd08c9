/*
 * Shows a confirmation screen after a team trial is extended. The presenter is built from three
 * navigation arguments and drives the screen through the contract callbacks: filling the texts,
 * starting the animation and navigating to the team screen. Each callback does its UI work through
 * FragmentCoroutineLauncher. The view binding exists only between onCreateView and onDestroyView.
 * The back-press callback lives from onAttach to onDetach and sends system back presses to the
 * presenter.
 */
package com.server.auditor.ssh.client.fragments.team.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialSuccessfullyExtendedContract
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialSuccessfullyExtendedScreenPresenter
import dh.TeamTrialExtendedArgs
import app.databinding.TeamTrialSuccessfullyExtendedBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import coroutines.FragmentCoroutineLauncher
import app.hosts.sorting.DateFormatHelper
import java.util.Calendar
import java.util.Locale

class TeamTrialSuccessfullyExtendedScreen : MvpAppCompatFragment(), TeamTrialSuccessfullyExtendedContract {

    /**
     * These arguments supply all three presenter constructor values; navArgs reads them lazily, so
     * the fragment arguments must be set before the presenter is first created.
     */
    private val args by navArgs<TeamTrialExtendedArgs>()

    /**
     * Non-null only from onCreateView until onDestroyView; getBinding throws outside that window.
     */
    private var binding: TeamTrialSuccessfullyExtendedBinding? = null

    /**
     * Assigned in onAttach and removed in onDetach, so those two calls must stay paired.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * The lambda runs only when Moxy first needs the presenter, and that is when args is first
     * read.
     */
    private val presenter by moxyPresenter {
        TeamTrialSuccessfullyExtendedScreenPresenter(args.extendedDays, args.trialDays, args.extendedUntilDate)
    }

    /**
     * The enabled callback consumes the back press, so the default back navigation does not run;
     * the presenter decides the outcome.
     */
    private fun handleBackPressed(callback: OnBackPressedCallback) {
        presenter.onBackPressed()
    }

    /**
     * Throws IllegalStateException when called after onDestroyView or before onCreateView has
     * inflated the binding.
     */
    private fun getBinding() = binding ?: throw IllegalStateException()

    /**
     * The close button gets its listener only here, so until the presenter delivers this callback,
     * tapping it does nothing.
     */
    override fun onTrialExtended(extendedUntilDate: Calendar, days: Int) {
        FragmentCoroutineLauncher.launch(this) {
            setExtendedDaysText(days)
            setExtendedUntilText(extendedUntilDate)
            setupCloseButton()
        }
    }

    override fun startAnimation() {
        FragmentCoroutineLauncher.launch(this) {
            getBinding().animationView.playAnimation()
        }
    }

    override fun openTeamScreen() {
        FragmentCoroutineLauncher.launch(this) {
            // Both route arguments are set to false before navigating.
            val action =
                TeamTrialSuccessfullyExtendedScreenDirections.actionOpenTeamScreen()
                    .setShouldSetUpAnonymousDialogFlagToTrue(false)
                    .setIsNeedShowSuccessScreen(false)
            findNavController().navigate(action)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passing the fragment as lifecycle owner keeps the callback active only while the
        // fragment is started.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            handleBackPressed(this)
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The fragment manager attaches the returned root itself, so attachToParent is false.
        binding = TeamTrialSuccessfullyExtendedBinding.inflate(layoutInflater, container, false)
        // The inset listeners are installed before the root is returned, so they are in place for
        // the first inset dispatch.
        setupInsets()
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old view hierarchy be collected while the fragment
        // instance is kept.
        binding = null
    }

    override fun onDetach() {
        onBackPressedCallback.remove()
        super.onDetach()
    }

    /**
     * The month name is always English, whatever the device locale. The day text, the month name
     * and the year fill the three format arguments of the string resource in that order.
     */
    private fun setExtendedUntilText(extendedUntilDayNumber: Calendar) {
        val extendedUntilDateTextView = getString(
            R.string.trial_extended_by_date_info,
            DateFormatHelper.formatDayOfMonth(extendedUntilDayNumber),
            extendedUntilDayNumber.getDisplayName(Calendar.MONTH, Calendar.LONG,
                Locale.ENGLISH), extendedUntilDayNumber.get(Calendar.YEAR)
        )
        getBinding().extendedUntilDateText.text = extendedUntilDateTextView
    }

    private fun setupCloseButton() {
        getBinding().closeButton.setOnClickListener { onCloseClicked(it) }
    }

    private fun onCloseClicked(view: View) {
        presenter.onCloseTeamTrialSuccessfullyExtendedScreen()
    }

    /**
     * The value passed in is the days count from onTrialExtended, despite the parameter name, and
     * it fills the resource's single format argument.
     */
    private fun setExtendedDaysText(newCreatedTeamsCount: Int) {
        val textTeamTrialSuccessfullyExtendedByDays =
            getString(R.string.trial_successfully_extended_by_days, newCreatedTeamsCount)
        getBinding().extendedDaysText.text = textTeamTrialSuccessfullyExtendedByDays
    }

    private fun setupInsets() {
        // The top and bottom insets are handled on different views: the root gets the status-bar
        // padding and bottomContainer gets the navigation-bar padding.
        ViewCompat.setOnApplyWindowInsetsListener(getBinding().root, ::applyTopInset)
        ViewCompat.setOnApplyWindowInsetsListener(getBinding().bottomContainer, ::applyBottomInset)
    }

    // The status bar inset replaces the top padding of the root view
    private fun applyTopInset(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val insetTop =
            insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        v.updatePadding(top = insetTop)
        // The insets are returned unchanged, so child views such as bottomContainer still receive
        // them.
        return insets
    }

    // The navigation bar inset replaces the bottom padding of the bottom container
    private fun applyBottomInset(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val insetBottom =
            insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        v.updatePadding(bottom = insetBottom)
        return insets
    }
}
