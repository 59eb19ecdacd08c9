/*
 * Shows a confirmation screen for an extended Pro trial, driven by a Moxy presenter built from the
 * navigation argument's extended-until date. The presenter calls back through the view interface:
 * a reported date is formatted into the info text and enables the continue button, and it also
 * starts the confetti and closes the screen. Back presses and continue taps go to the presenter,
 * which decides when closeScreen finishes the host activity. The binding exists only between
 * onCreateView and onDestroyView, so presenter callbacks that touch views must arrive in that
 * window.
 */
package com.server.auditor.ssh.client.fragments.premium.trial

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
import androidx.navigation.fragment.navArgs
import databinding.ProTrialSuccessfullyExtendedBinding
import app.hosts.sorting.DateFormatHelper
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.ProTrialSuccessfullyExtendedView
import com.server.auditor.ssh.client.presenters.premium.trial.ProTrialSuccessfullyExtendedPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navigation.ProTrialSuccessfullyExtendedArgs
import app.lifecycle.launch as onMainThread
import java.util.Calendar
import java.util.Locale

class ProTrialSuccessfullyExtended : MvpAppCompatFragment(),
    ProTrialSuccessfullyExtendedView {

    private var binding: ProTrialSuccessfullyExtendedBinding? = null

    /**
     * Moxy creates the presenter lazily and reads args only then, so the navigation arguments must
     * be present at first access.
     */
    private val presenter by moxyPresenter {
        ProTrialSuccessfullyExtendedPresenter(args.extendedUntilDate)
    }

    private val args: ProTrialSuccessfullyExtendedArgs by navArgs()

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Throws if called before onCreateView or after onDestroyView, while binding is null.
     */
    private fun getBinding(): ProTrialSuccessfullyExtendedBinding {
        binding?.let { return it }
        throw IllegalStateException()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A back press is handed to the presenter instead of popping navigation; the fragment is
        // the callback's lifecycle owner.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onCloseClicked()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = ProTrialSuccessfullyExtendedBinding.inflate(inflater, container, false)
        applyInsets()
        return getBinding().root
    }

    override fun startConfettiAnimation() {
        onMainThread {
            getBinding().confettiView.start()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy, so any later getBinding call throws until the view is
        // inflated again.
        binding = null
    }

    override fun onDetach() {
        // Each onAttach registers a new callback, so it is removed here to keep stale callbacks
        // off the dispatcher.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun onExtendedUntilDateChanged(extendedUntilDate: Calendar) {
        onMainThread {
            showExtendedDate(extendedUntilDate)
            // The continue button gets its click action only after a date has been delivered.
            setupButtonListener()
        }
    }

    private fun showExtendedDate(extendedUntilDate: Calendar) {
        // The month name is always English, whatever the device locale; the year is passed as an
        // Int.
        val infoMessage = getString(
            R.string.pro_trial_extended_by_date_info,
            DateFormatHelper.formatDayOfMonth(extendedUntilDate),
            extendedUntilDate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH),
            extendedUntilDate.get(Calendar.YEAR)
        )
        getBinding().extendedDateText.text = infoMessage
    }

    private fun setupButtonListener() {
        getBinding().continueButton.setOnClickListener {
            presenter.closeView()
        }
    }

    override fun closeScreen() {
        onMainThread {
            requireActivity().finish()
        }
    }

    private fun applyInsets() {
        // The root gets top padding equal to the status bar height and the content container gets
        // bottom padding equal to the navigation bar height. Insets are returned unconsumed so
        // child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(getBinding().root) { view, insets ->
            val statusToolbarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            view.updatePadding(top = statusToolbarInsets)
            insets
        }

        ViewCompat.setOnApplyWindowInsetsListener(getBinding().contentContainer) { view, insets ->
            val bottomPadding: Int = insets.getInsets(
                WindowInsetsCompat.Type.navigationBars()
            ).bottom
            view.updatePadding(bottom = bottomPadding)
            insets
        }
    }
}
