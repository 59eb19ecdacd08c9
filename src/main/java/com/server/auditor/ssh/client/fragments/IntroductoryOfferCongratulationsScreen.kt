/*
 * Shows the congratulations screen after an introductory offer is granted, sets its title and
 * description from the offer, and ends by finishing the host activity with a result. The
 * granted-offer argument goes to a Moxy presenter, which drives the screen through onViewReady,
 * startAnimation, showOfferType, showAccessDays and finishWithResult. Back presses and Continue
 * taps are passed back to the presenter. The binding exists only between onCreateView and
 * onDestroyView, and each view callback wraps its work in launch.
 */
package com.server.auditor.ssh.client.fragments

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
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.IntroductoryOfferCongratulationsView
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.presenters.IntroductoryOfferCongratulationsPresenter
import app.databinding.IntroductoryOfferCongratulationsBinding
import app.lifecycle.launch
import java.util.Calendar
import java.util.Locale
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.navigation.IntroductoryOfferCongratulationsScreenArgs

class IntroductoryOfferCongratulationsScreen : MvpAppCompatFragment(), IntroductoryOfferCongratulationsView {

    private val navArgs: IntroductoryOfferCongratulationsScreenArgs by navArgs()
    private val presenter: IntroductoryOfferCongratulationsPresenter by moxyPresenter {
        IntroductoryOfferCongratulationsPresenter(navArgs.introductoryOfferGranted)
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback
    private var _binding: IntroductoryOfferCongratulationsBinding? = null
    /**
     * Throws when accessed outside the window between onCreateView and onDestroyView.
     */
    private val binding get() = _binding ?: throw IllegalStateException()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // While the fragment is attached, system back goes to the presenter instead of the default
        // pop; the callback is removed in onDetach.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.handleBack()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = IntroductoryOfferCongratulationsBinding.inflate(inflater, container, false)
        applyWindowInsets()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewReady() {
        launch {
            setupClickListener()
        }
    }

    override fun startAnimation() {
        launch {
            binding.animationView.playAnimation()
        }
    }

    override fun showOfferType(offerType: IntroductoryOfferGranted) {
        launch {
            // Purchased shows its first charge date as "<full month> <day>, <year>", with the
            // month name taken in the companion's English locale and the day printed without a
            // leading zero. The other two cases use fixed strings.
            val text = when (offerType) {
                is IntroductoryOfferGranted.Purchased -> {
                    val chargeDate = offerType.firstPaymentChargeDate
                    val day = chargeDate.get(Calendar.DAY_OF_MONTH)
                    val month = chargeDate.getDisplayName(Calendar.MONTH, Calendar.LONG, locale)
                    val year = chargeDate.get(Calendar.YEAR)
                    getString(R.string.payment_charge_until_info, "$month $day, $year")
                }
                IntroductoryOfferGranted.FreeTrial -> {
                    getString(R.string.no_need_to_cancel_in_advance_switch_to_a_free_starter_plan_afterwards)
                }
                IntroductoryOfferGranted.Education -> {
                    getString(R.string.free_of_charge_with_the_github_student_developer_pack)
                }
            }

            binding.description.setText(text)
        }
    }

    override fun showAccessDays(days: Int?) {
        launch {
            // A null day count picks the generic title. A count such as 14 becomes the format
            // argument of the n-days string.
            binding.title.text = days?.let {
                getString(R.string.you_ve_got_full_termius_access_for_n_days, it)
            } ?: getString(R.string.you_ve_got_full_termius_access)
        }
    }

    /**
     * Sets the code on the host activity and finishes it instead of navigating inside the graph,
     * so whoever started that activity receives the result.
     */
    override fun finishWithResult(resultCode: Int) {
        launch {
            val activity = requireActivity()
            activity.setResult(resultCode)
            activity.finish()
        }
    }

    override fun onDetach() {
        onBackPressedCallback.remove()
        super.onDetach()
    }

    /**
     * Top padding tracks the system bars and bottom padding tracks only the keyboard, which is
     * zero while the keyboard is hidden. The insets are returned so child views still see them.
     */
    private fun applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            val bottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            view.updatePadding(top = top, bottom = bottom)
            insets
        }
    }

    private fun setupClickListener() {
        binding.continueButton.setOnClickListener {
            presenter.onContinueClick()
        }
    }

    companion object {
        /**
         * Fixed so that month names do not follow the device language, which matches the English
         * date pattern built in showOfferType.
         */
        private val locale = Locale.ENGLISH
    }
}
