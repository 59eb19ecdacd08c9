/*
 * Declares what a presenter can call on the needed-tools survey page: binding, closing, submitting
 * the checked answers, and setting the check state of each option.
 */
package com.server.auditor.ssh.client.contracts

import moxy.MvpView

/** The last survey page: which tools are needed. */
interface NeededToolsSurveyView : MvpView {
    fun onBindRequested()
    fun onSurveyClosed()
    fun onSurveySubmitted(checkedItems: IntroductoryOfferSurvey.NeededTools)
    fun setOptionBChecked(checked: Boolean)
    fun setOptionFChecked(checked: Boolean)
    fun setOptionJChecked(checked: Boolean)
    fun setOptionNChecked(checked: Boolean)
    fun setOptionQChecked(checked: Boolean)
    fun setOptionSChecked(checked: Boolean)
}
