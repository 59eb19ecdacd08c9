/*
 * Fragment showing the progress of a team trial extension request as groups, hosts and invitations
 * dash rings plus a completion ring and step progress bars, and navigating onward once the outcome
 * is known. A Moxy presenter drives it by calling the view methods. Each method wraps its view
 * work in toMainThread and reaches views through getBinding, which only works between onCreateView
 * and onDestroyView. Ring completion chains back to the presenter: reset and final-state methods
 * start a ring and register an onStopped callback, while the loading setters first register an
 * empty one.
 */
package com.server.auditor.ssh.client.fragments.team.dialogs

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialRequestExtensionView
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialRequestExtensionPresenter
import com.server.auditor.ssh.client.widget.DashRingView
import colors.ViewColors
import databinding.TeamTrialRequestExtensionBinding
import extensions.toMainThread
import insets.InsetsPadding as SystemInsetsListener
import app.hostmenu.SpannableUtils
import app.hostmenu.ThemeUtils
import moxy.MvpAppCompatFragment
import moxy.ktx.MoxyKtxDelegate
import java.util.Calendar

class TeamTrialRequestExtensionScreen :
    MvpAppCompatFragment(),
    TeamTrialRequestExtensionView {

    /**
     * Colour roles chosen by the presenter. applyDashRingColor and applyProgressColor map each
     * role with an exhaustive when, so a new subclass must be handled in both before the code
     * compiles.
     */
    sealed class ColorScheme {
        object PrimaryScheme : ColorScheme()
        object InactiveScheme : ColorScheme()
        object WarningScheme : ColorScheme()
        object ErrorScheme : ColorScheme()
    }

    /**
     * Nullable so the inflated views are released in onDestroyView while the fragment itself lives
     * on; read it through getBinding.
     */
    private var binding: TeamTrialRequestExtensionBinding? = null
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Resolved once on first use and cached for the fragment's lifetime, not per view. This one
     * goes through requireView, so first use must come after onCreateView returns; the others only
     * need an attached context.
     */
    private val primaryColor: Int by lazy { ViewColors.getAttrColor(requireView(), R.attr.colorPrimary) }
    private val inactiveColor: Int by lazy { ThemeUtils.getColorFromAttr(requireContext(), R.attr.colorInactive) }
    private val warningColor: Int by lazy { ContextCompat.getColor(requireContext(), R.color.palette_orange) }
    private val errorColor: Int by lazy { ContextCompat.getColor(requireContext(), R.color.palette_red) }
    /**
     * May be null if the drawable cannot be loaded; callers skip setting the icon in that case.
     */
    private val closeIcon: Drawable? by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.close_button)
    }
    private val warningIcon: Drawable? by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_warning_circle)
    }
    private val checkmarkIcon: Drawable? by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_checkmark_white)
    }

    /**
     * Holds the presenter under a tag built from its class name; the lambda builds a new presenter
     * when the delegate asks for one.
     */
    private val presenterDelegate = MoxyKtxDelegate(
        mvpDelegate,
        TeamTrialRequestExtensionPresenter::class.java.name + ".presenter"
    ) {
        TeamTrialRequestExtensionPresenter()
    }
    private val presenter by presenterDelegate

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated with attachToParent false because the fragment framework adds the returned root
        // to the container itself.
        binding = TeamTrialRequestExtensionBinding.inflate(layoutInflater, container, false)
        // Must follow the assignment above, since setupWindowInsets reads the root through
        // getBinding.
        setupWindowInsets()
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, any view method that still runs throws from getBinding until the next
        // onCreateView.
        binding = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Back presses go to presenter.onSkip instead of popping the stack. Passing this as
        // lifecycle owner ties the callback to the fragment's lifecycle.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(
            this
        ) { presenter.onSkip() }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDetach() {
        // Removes the callback explicitly so a detached fragment no longer intercepts back presses
        // on the activity.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A screen further up the stack asks to repeat the last request through this result key
        findNavController().currentBackStackEntry?.let { currentEntry ->
            currentEntry.savedStateHandle
                .getLiveData<Any?>("retryLastRequestResultKey")
                .observe(viewLifecycleOwner) {
                    // Any value posted under the key restarts the presenter's animation; the value
                    // itself is ignored.
                    presenter.startAnimation()
                    // Clearing the key stops LiveData from delivering the same value again when
                    // the observer is re-registered, for example when the view is recreated, which
                    // would otherwise replay the request.
                    currentEntry.savedStateHandle.remove<Any?>("retryLastRequestResultKey")
                }
        }
    }

    /**
     * Throws when called before onCreateView or after onDestroyView.
     */
    private fun getBinding(): TeamTrialRequestExtensionBinding =
        binding ?: throw IllegalStateException()

    // --- Navigation ---

    override fun navigateToEndOfTrial() {
        toMainThread {
            val action = TeamTrialRequestExtensionScreenDirections.actionToEndOfTrialOopsScreen()
            findNavController().navigate(action)
        }
    }

    override fun onTrialExtended(
        year: Int,
        month: Int,
        extendedUntilDate: Calendar
    ) {
        toMainThread {
            // year, month and the extended-until date go to the success screen as navigation
            // arguments.
            val action = TeamTrialRequestExtensionScreenDirections.actionToSuccessfullyExtendedScreen(
                year,
                month,
                extendedUntilDate
            )
            findNavController().navigate(action)
        }
    }

    override fun showRejected(requestId: Int) {
        toMainThread {
            // The rejected screen receives the request id so it can refer to this request.
            val action = TeamTrialRequestExtensionScreenDirections.actionToExtensionRejectedScreen(requestId)
            findNavController().navigate(action)
        }
    }

    override fun applyCloseIcon() {
        toMainThread {
            // Silently does nothing if the close drawable could not be loaded.
            closeIcon?.let { getBinding().completeDashRing.setIcon(it) }
        }
    }

    private fun setupWindowInsets() {
        // The listener is built for both system bar and IME inset types and attached to the root.
        val insetsListener = SystemInsetsListener(WindowInsetsCompat.Type.systemBars(), WindowInsetsCompat.Type.ime())
        ViewCompat.setOnApplyWindowInsetsListener(getBinding().root, insetsListener)
    }

    override fun setIconIndeterminate(isIndeterminate: Boolean) {
        toMainThread { getBinding().completeDashRing.setIndeterminate(isIndeterminate) }
    }

    override fun showMembersJoined(count: Int) {
        toMainThread {
            // Zero or a negative count is shown in the error colour: with count 0 the "0" is red
            // and bold, with count 3 the "3" uses the primary colour.
            val color = if (count > 0) primaryColor else errorColor
            // Formats the string with the count, then applies the colour and bold spans to the
            // text matching count.toString(), so only the number is styled.
            val builder = SpannableUtils.applySpans(
                SpannableStringBuilder(getString(R.string.members_joined, count)),
                count.toString(),
                ForegroundColorSpan(color),
                StyleSpan(Typeface.BOLD)
            )
            getBinding().invitationsSent.setText(builder, TextView.BufferType.SPANNABLE)
        }
    }

    override fun setIconVisible(isVisible: Boolean) {
        toMainThread { getBinding().completeDashRing.setIconVisibility(isVisible) }
    }

    override fun setIconScheme(scheme: ColorScheme) {
        toMainThread {
            // The completion scheme colours both the complete step bar and the complete dash ring.
            applyProgressColor(getBinding().completeStepProgress, scheme)
            applyDashRingColor(getBinding().completeDashRing, scheme)
        }
    }

    override fun setHostsScheme(scheme: ColorScheme) {
        toMainThread { applyDashRingColor(getBinding().hostsDashRing, scheme) }
    }

    override fun setGroupsScheme(scheme: ColorScheme) {
        toMainThread { applyDashRingColor(getBinding().groupsDashRing, scheme) }
    }

    override fun setInvitationsScheme(scheme: ColorScheme) {
        toMainThread { applyDashRingColor(getBinding().invitationsDashRing, scheme) }
    }

    private fun applyDashRingColor(view: DashRingView, scheme: ColorScheme) {
        val colorValue = when (scheme) {
            is ColorScheme.PrimaryScheme -> primaryColor
            is ColorScheme.InactiveScheme -> inactiveColor
            is ColorScheme.WarningScheme -> warningColor
            is ColorScheme.ErrorScheme -> errorColor
        }
        // The ring and its icon share the scheme colour.
        view.setColor(colorValue)
        view.setIconColor(colorValue)
    }

    private fun applyProgressColor(progress: LinearProgressIndicator, scheme: ColorScheme) {
        val colorValue = when (scheme) {
            is ColorScheme.PrimaryScheme -> primaryColor
            is ColorScheme.InactiveScheme -> inactiveColor
            is ColorScheme.WarningScheme -> warningColor
            is ColorScheme.ErrorScheme -> errorColor
        }
        progress.setIndicatorColor(colorValue)
    }

    override fun initProgress() {
        toMainThread {
            // With max at 100, the values passed to the set...Progress methods read as
            // percentages.
            getBinding().groupsStepProgress.max = 100
            getBinding().hostsStepProgress.max = 100
            getBinding().completeStepProgress.max = 100
        }
    }

    override fun setCompleteStepProgress(progress: Int) {
        toMainThread {
            // Animated, so the bar moves to the new value instead of jumping.
            getBinding().completeStepProgress.setProgressCompat(progress, true)
        }
    }

    override fun setHostsProgress(progress: Int) {
        toMainThread {
            getBinding().hostsStepProgress.setProgressCompat(progress, true)
        }
    }

    override fun showHostsShared(count: Int) {
        toMainThread {
            val color = if (count > 0) primaryColor else errorColor
            val builder = SpannableUtils.applySpans(
                SpannableStringBuilder(getString(R.string.n_hosts_shared, count)),
                count.toString(),
                ForegroundColorSpan(color),
                StyleSpan(Typeface.BOLD)
            )
            getBinding().hostsCreated.setText(builder, TextView.BufferType.SPANNABLE)
        }
    }

    override fun setHostsLoading(isLoading: Boolean) {
        toMainThread {
            // An empty onStopped handler is set before the loading change, so the
            // presenter.onHostsFinished handler from resetHostsRing is not left attached while
            // loading.
            getBinding().hostsDashRing.onStopped {}
            getBinding().hostsDashRing.setLoading(isLoading)
        }
    }

    override fun setHostsIndeterminate(isIndeterminate: Boolean) {
        toMainThread { getBinding().hostsDashRing.setIndeterminate(isIndeterminate) }
    }

    override fun setHostsCreatedVisible(isVisible: Boolean) {
        toMainThread {
            getBinding().hostsCreated.isVisible = isVisible
        }
    }

    override fun resetHostsRing() {
        toMainThread {
            // Restarts the ring, then hooks its stop to onHostsFinished so the presenter learns
            // when the hosts animation ends and can move to the next step.
            getBinding().hostsDashRing.start()
            getBinding().hostsDashRing.onStopped { presenter.onHostsFinished() }
        }
    }

    override fun stopHostsRing() {
        toMainThread { getBinding().hostsDashRing.clear() }
    }

    override fun setIconLoading(isLoading: Boolean) {
        toMainThread {
            // Same reason as for hosts: the onRejected or onTrialExtendedUntil handler set earlier
            // is replaced by an empty one before loading.
            getBinding().completeDashRing.onStopped {}
            getBinding().completeDashRing.setLoading(isLoading)
        }
    }

    override fun showCompletedState() {
        toMainThread {
            // Warning icon marks the rejected outcome; onRejected runs only after the ring stops,
            // so navigation waits for the animation.
            warningIcon?.let { getBinding().completeDashRing.setIcon(it) }
            getBinding().completeDashRing.start()
            getBinding().completeDashRing.onStopped { presenter.onRejected() }
        }
    }

    override fun showTrialExtendedUntil(trialExtendedUntil: Calendar) {
        toMainThread {
            // Checkmark marks success; the date captured here is handed back to the presenter once
            // the ring stops.
            checkmarkIcon?.let { getBinding().completeDashRing.setIcon(it) }
            getBinding().completeDashRing.start()
            getBinding().completeDashRing.onStopped {
                presenter.onTrialExtendedUntil(trialExtendedUntil)
            }
        }
    }

    override fun stopCompleteRing() {
        // Clears the completion ring, for example when an earlier state must be wiped before
        // restarting.
        toMainThread { getBinding().completeDashRing.clear() }
    }

    override fun setGroupsProgress(progress: Int) {
        toMainThread {
            getBinding().groupsStepProgress.setProgressCompat(progress, true)
        }
    }

    override fun showGroupsShared(count: Int) {
        toMainThread {
            // Same colour rule as showMembersJoined: a positive count in the primary colour,
            // otherwise the error colour.
            val color = if (count > 0) primaryColor else errorColor
            val builder = SpannableUtils.applySpans(
                SpannableStringBuilder(getString(R.string.n_groups_shared, count)),
                count.toString(),
                ForegroundColorSpan(color),
                StyleSpan(Typeface.BOLD)
            )
            getBinding().groupsCreated.setText(builder, TextView.BufferType.SPANNABLE)
        }
    }

    override fun setGroupsCreatedVisible(isVisible: Boolean) {
        toMainThread {
            getBinding().groupsCreated.isVisible = isVisible
        }
    }

    override fun setGroupsIndeterminate(isIndeterminate: Boolean) {
        toMainThread { getBinding().groupsDashRing.setIndeterminate(isIndeterminate) }
    }

    override fun setGroupsLoading(isLoading: Boolean) {
        toMainThread {
            // Replaces the onGroupsFinished handler from resetGroupsRing with an empty one before
            // changing the loading state.
            getBinding().groupsDashRing.onStopped {}
            getBinding().groupsDashRing.setLoading(isLoading)
        }
    }

    override fun resetGroupsRing() {
        toMainThread {
            getBinding().groupsDashRing.start()
            // The groups ring's stop reports onGroupsFinished to the presenter, which decides the
            // next step.
            getBinding().groupsDashRing.onStopped { presenter.onGroupsFinished() }
        }
    }

    override fun stopGroupsRing() {
        toMainThread { getBinding().groupsDashRing.clear() }
    }

    override fun setInvitationsLoading(isLoading: Boolean) {
        toMainThread {
            // Replaces the onInvitationsFinished handler from resetInvitationsRing with an empty
            // one before changing the loading state.
            getBinding().invitationsDashRing.onStopped {}
            getBinding().invitationsDashRing.setLoading(isLoading)
        }
    }

    override fun setInvitationsIndeterminate(isIndeterminate: Boolean) {
        toMainThread { getBinding().invitationsDashRing.setIndeterminate(isIndeterminate) }
    }

    override fun setInvitationsSentVisible(isVisible: Boolean) {
        toMainThread {
            getBinding().invitationsSent.isVisible = isVisible
        }
    }

    override fun resetInvitationsRing() {
        toMainThread {
            getBinding().invitationsDashRing.start()
            // The invitations ring's stop reports onInvitationsFinished to the presenter.
            getBinding().invitationsDashRing.onStopped { presenter.onInvitationsFinished() }
        }
    }

    override fun stopInvitationsRing() {
        // Clears the invitations ring; the onStopped handler is left as it was.
        toMainThread { getBinding().invitationsDashRing.clear() }
    }
}
