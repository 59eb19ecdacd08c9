/*
 * A survey screen with six options (B, F, J, N, Q and S), a submit button and a skip button, whose
 * state is held by a Moxy presenter. The fragment forwards clicks, checkbox changes and back
 * presses to that presenter, and it draws whatever checked state the presenter sends back through
 * the setOption…Checked methods. Listeners are attached only when onBindRequested is called. The
 * screen ends by navigating up or by writing the selection to the introductory_offer_survey_flow
 * back-stack entry. Every view callback runs through launchFragmentCoroutine, and the binding
 * exists only between onCreateView and onDestroyView.
 */
package com.server.auditor.ssh.client.fragments

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import databinding.FragmentNeededToolsSurveyBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.NeededToolsSurveyView
import com.server.auditor.ssh.client.presenters.NeededToolsSurveyPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import utils.getColorFromAttr
import coroutines.launchFragmentCoroutine

class NeededToolsSurveyScreen : MvpAppCompatFragment(), NeededToolsSurveyView {

    companion object

    /**
     * moxyPresenter lets Moxy create and keep the presenter, so its survey state can outlive this
     * fragment's view.
     */
    private val presenterDelegate = moxyPresenter { NeededToolsSurveyPresenter() }
    private val presenter by presenterDelegate

    private var binding: FragmentNeededToolsSurveyBinding? = null
    /**
     * Throws if a view callback arrives while no view exists, for example after onDestroyView.
     */
    private val requireBinding get() = binding ?: throw IllegalStateException()

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    // Tint applied to an option's drawable while it is unchecked.
    private val textColorStateList: ColorStateList by lazy {
        ColorStateList.valueOf(requireContext().getColorFromAttr(android.R.attr.textColor))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // An enabled callback takes the back press, so the presenter decides what happens instead
        // of the default back-stack pop. Passing this fragment ties the callback to the fragment's
        // lifecycle.
        onBackPressedCallback =
            requireActivity().onBackPressedDispatcher.addCallback(this) { presenter.onBackButtonPressed() }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FragmentNeededToolsSurveyBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the reference is dropped here. Any later
        // requireBinding call throws.
        binding = null
    }

    override fun onDetach() {
        // Removing the callback stops a detached fragment from intercepting back presses.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun onBindRequested() = launchFragmentCoroutine {
        bindListeners()
    }

    override fun onSurveyClosed() = launchFragmentCoroutine {
        findNavController().navigateUp()
    }

    override fun onSurveySubmitted(
        checkedItems: IntroductoryOfferSurvey.NeededTools
    ) = launchFragmentCoroutine {
        // The selection is stored under a string key in the flow entry's savedStateHandle, where
        // other screens on that entry can read it. This method does not navigate.
        // getBackStackEntry throws if that destination is not on the back stack.
        findNavController()
            .getBackStackEntry(R.id.introductory_offer_survey_flow)
            .savedStateHandle.apply {
                set(
                    "NEEDED_TOOLS_SURVEY_SCREEN_RESULT_KEY",
                    checkedItems
                )
            }
    }

    override fun setOptionBChecked(checked: Boolean) = launchFragmentCoroutine {
        requireBinding.optionB.apply {
            setChecked(checked)
            // A checked option keeps its drawable's own colors because the tint is null. If
            // setChecked really changes the state, the listener from bindListeners fires, so the
            // presenter also receives onOptionBChecked for this change.
            compoundDrawableTintList = if (checked) null
            else textColorStateList
        }
    }

    override fun setOptionFChecked(checked: Boolean) = launchFragmentCoroutine {
        requireBinding.optionF.apply {
            setChecked(checked)
            compoundDrawableTintList = if (checked) null
            else textColorStateList
        }
    }

    override fun setOptionJChecked(checked: Boolean) = launchFragmentCoroutine {
        requireBinding.optionJ.apply {
            setChecked(checked)
            compoundDrawableTintList = if (checked) null
            else textColorStateList
        }
    }

    override fun setOptionNChecked(checked: Boolean) = launchFragmentCoroutine {
        requireBinding.optionN.apply {
            setChecked(checked)
            compoundDrawableTintList = if (checked) null
            else textColorStateList
        }
    }

    override fun setOptionQChecked(checked: Boolean) = launchFragmentCoroutine {
        requireBinding.optionQ.apply {
            setChecked(checked)
            compoundDrawableTintList = if (checked) null
            else textColorStateList
        }
    }

    override fun setOptionSChecked(checked: Boolean) = launchFragmentCoroutine {
        requireBinding.optionS.apply {
            setChecked(checked)
            compoundDrawableTintList = if (checked) null
            else textColorStateList
        }
    }

    /**
     * Each option reports its new state to its own presenter method. The action button reports to
     * onNotificationReceived and the skip button to onSkipButtonClicked.
     */
    private fun bindListeners() {
        with(requireBinding) {
            actionButton.setOnClickListener { presenter.onNotificationReceived() }
            skipButton.setOnClickListener { presenter.onSkipButtonClicked() }
            optionN.setOnCheckedChangeListener { _, isChecked -> presenter.onOptionNChecked(isChecked) }
            optionB.setOnCheckedChangeListener { _, isChecked -> presenter.onOptionBChecked(isChecked) }
            optionJ.setOnCheckedChangeListener { _, isChecked -> presenter.onOptionJChecked(isChecked) }
            optionQ.setOnCheckedChangeListener { _, isChecked -> presenter.onOptionQChecked(isChecked) }
            optionS.setOnCheckedChangeListener { _, isChecked -> presenter.onOptionSChecked(isChecked) }
            optionF.setOnCheckedChangeListener { _, isChecked -> presenter.onOptionFChecked(isChecked) }
        }
    }
}
