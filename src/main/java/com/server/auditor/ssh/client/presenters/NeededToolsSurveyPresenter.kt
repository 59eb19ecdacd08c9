/*
 * Holds the needed-tools survey answer and mirrors it into a Moxy view. All six option handlers go
 * through select, which updates survey.selectedTools and then echoes the tick back to the view.
 * Every attach re-sends the six ticks from that collection, so a re-created view shows what was
 * already chosen. Submit, skip and back all pass the same survey instance to onSurveySubmitted,
 * after setting completed and, for skip, clearing the tools.
 */
package com.server.auditor.ssh.client.presenters

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurveyNeededToolType
import com.server.auditor.ssh.client.contracts.NeededToolsSurveyView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * The last survey page: the ticked tools are kept in one survey object that is handed to the view
 * on submit or skip; back leaves the page with an incomplete answer.
 */
class NeededToolsSurveyPresenter : MvpPresenter<NeededToolsSurveyView>() {
    /**
     * Used only by submit and skip; back sends no event.
     */
    private val analytics = AvoAnalytics.getInstance()

    /**
     * The only store of answers, living as long as the presenter and so across view re-creation.
     */
    private val survey = IntroductoryOfferSurvey.NeededTools()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Moxy calls onFirstViewAttach only on the first attach, so the bind request is not
        // repeated when a view re-attaches.
        viewState.onBindRequested()
    }

    override fun attachView(view: NeededToolsSurveyView?) {
        super.attachView(view)
        // Any attach, even after a submit, marks the answer incomplete again.
        survey.completed = false
        viewState.setOptionBChecked(IntroductoryOfferSurveyNeededToolType.OptionB in survey.selectedTools)
        viewState.setOptionFChecked(IntroductoryOfferSurveyNeededToolType.OptionF in survey.selectedTools)
        viewState.setOptionJChecked(IntroductoryOfferSurveyNeededToolType.OptionJ in survey.selectedTools)
        viewState.setOptionNChecked(IntroductoryOfferSurveyNeededToolType.OptionN in survey.selectedTools)
        viewState.setOptionQChecked(IntroductoryOfferSurveyNeededToolType.OptionQ in survey.selectedTools)
        viewState.setOptionSChecked(IntroductoryOfferSurveyNeededToolType.OptionS in survey.selectedTools)
    }

    fun onOptionBChecked(checked: Boolean) = select(IntroductoryOfferSurveyNeededToolType.OptionB, checked) { viewState.setOptionBChecked(it) }

    fun onOptionFChecked(checked: Boolean) = select(IntroductoryOfferSurveyNeededToolType.OptionF, checked) { viewState.setOptionFChecked(it) }

    fun onOptionJChecked(checked: Boolean) = select(IntroductoryOfferSurveyNeededToolType.OptionJ, checked) { viewState.setOptionJChecked(it) }

    fun onOptionNChecked(checked: Boolean) = select(IntroductoryOfferSurveyNeededToolType.OptionN, checked) { viewState.setOptionNChecked(it) }

    fun onOptionQChecked(checked: Boolean) = select(IntroductoryOfferSurveyNeededToolType.OptionQ, checked) { viewState.setOptionQChecked(it) }

    fun onOptionSChecked(checked: Boolean) = select(IntroductoryOfferSurveyNeededToolType.OptionS, checked) { viewState.setOptionSChecked(it) }

    private fun select(tool: IntroductoryOfferSurveyNeededToolType, checked: Boolean, show: (Boolean) -> Unit) {
        presenterScope.launch {
            // The view gets the checked value it sent, after the collection is updated; unticking
            // a tool that is not in it changes nothing.
            if (checked) survey.selectedTools.add(tool) else survey.selectedTools.remove(tool)
            show(checked)
        }
    }

    /** The action button: the answer is complete and goes to the survey screen. */
    fun onNotificationReceived() {
        presenterScope.launch {
            survey.completed = true
            analytics.sendNeededToolsSurvey(survey)
            viewState.onSurveySubmitted(survey)
        }
    }

    fun onSkipButtonClicked() {
        presenterScope.launch {
            survey.completed = true
            // Tools are cleared before the event and the submission, so a skipped survey is
            // submitted with no tools.
            survey.selectedTools.clear()
            analytics.sendNeededToolsSurveySkipped()
            viewState.onSurveySubmitted(survey)
        }
    }

    fun onBackButtonPressed() {
        presenterScope.launch {
            survey.completed = false
            // Submitted first, then closed, so the view has the incomplete answer before the page
            // goes.
            viewState.onSurveySubmitted(survey)
            viewState.onSurveyClosed()
        }
    }
}
