/*
 * Shows a survey screen that asks how the app is used. Each checkbox change and each tap on
 * continue or skip goes to the presenter, which calls back through the view interface to mark the
 * selection, enable continue, store the answer or leave the screen. The binding exists only
 * between onCreateView and onDestroyView, and every view callback wraps its work in launch. The
 * answer is written to the saved state of the survey flow's back stack entry, and closing
 * navigates to device management.
 */
package com.server.auditor.ssh.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.AppUsageSurveyView
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurveyAppUsageType
import com.server.auditor.ssh.client.presenters.AppUsageSurveyPresenter

import app.databinding.AppUsageSurveyBinding
import app.lifecycle.launch
import app.navigation.AppUsageSurveyScreenDirections

import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class AppUsageSurveyScreen : MvpAppCompatFragment(), AppUsageSurveyView {

    private var binding: AppUsageSurveyBinding? = null

    private val presenter by moxyPresenter { AppUsageSurveyPresenter() }

    /**
     * Throws if read before onCreateView sets the binding or after onDestroyView clears it.
     */
    private val requireBinding
        get() = this.binding ?: throw IllegalStateException()

    companion object

    private fun setupListeners() {
        requireBinding.apply {
            continueButton.setOnClickListener {
                presenter.completeSurvey()
            }
            skipButton.setOnClickListener {
                presenter.skipSurvey()
            }
            // Each box reports only its own new checked state; the presenter decides what the
            // survey holds.
            workCheckBox.setOnCheckedChangeListener { _, isChecked ->
                presenter.updateWork(isChecked)
            }
            personalCheckBox.setOnCheckedChangeListener { _, isChecked ->
                presenter.updatePersonal(isChecked)
            }
            educationCheckBox.setOnCheckedChangeListener { _, isChecked ->
                presenter.updateEducation(isChecked)
            }
        }
    }

    override fun initView() {
        launch {
            setupListeners()
        }
    }

    override fun initSurvey(type: IntroductoryOfferSurvey.AppUsageType?) {
        launch {
            // A null survey, or one with no selected type, passes -1 instead of a box id, so no
            // box is marked.
            requireBinding.usageTypeGroup.check(
                when (type?.selectedType) {
                    IntroductoryOfferSurveyAppUsageType.Work -> requireBinding.workCheckBox.id
                    IntroductoryOfferSurveyAppUsageType.Personal -> requireBinding.personalCheckBox.id
                    IntroductoryOfferSurveyAppUsageType.Education -> requireBinding.educationCheckBox.id
                    null -> -1
                }
            )
        }
    }

    override fun closeSurvey() {
        launch {
            val direction = AppUsageSurveyScreenDirections
                .actionAppUsageSurveyToManageDevices()
            findNavController().navigate(direction)
        }
    }

    override fun updateSurvey(appUsageType: IntroductoryOfferSurvey.AppUsageType) {
        launch {
            // getBackStackEntry throws if the survey flow destination is not on the back stack, so
            // this screen must be opened inside that flow.
            findNavController().getBackStackEntry(R.id.introductory_offer_survey_flow)
                .savedStateHandle["APP_USAGE_SURVEY_SCREEN_RESULT_KEY"] = appUsageType
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view returned by the superclass is ignored in favour of the inflated layout.
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = AppUsageSurveyBinding.inflate(inflater, container, false)

        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here means any later callback that reaches requireBinding throws
        // instead of touching destroyed views.
        binding = null
    }

    override fun setContinueButtonEnabled(enabled: Boolean) {
        launch {
            requireBinding.continueButton.isEnabled = enabled
        }
    }
}
