/*
 * Declares the calls the end-of-trial plans screen accepts. These cover loading and content
 * switching, one call per expired or active plan state, and vararg setters for titles, features,
 * plans and buttons. They also cover prices and periods, user and message variants, team trial
 * owner actions and purchase outcomes.
 */
package com.server.auditor.ssh.client.contracts.trials

import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.fragments.trials.EndOfTrialScreen
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import com.server.auditor.ssh.client.models.SubscriptionPeriod
import moxy.MvpView

/** The end-of-trial plans screen: what the plan was, the plans on offer, their prices and the purchase. */
interface EndOfTrialScreenView : MvpView {
    fun showInitialLoading()
    fun showLoading()
    fun hideLoading()
    fun showContent()
    fun showExpiredDefault()
    fun showProPaidExpired()
    fun showProRenewal()
    fun showProActive()
    fun showProInactive()
    /**
     * The vararg setters accept any number of entries, including none.
     */
    fun setTitle(vararg titles: EndOfTrialScreen.Title)
    fun setFeatures(vararg features: EndOfTrialScreen.Feature)
    fun setPlans(vararg plans: EndOfTrialScreen.Plans)
    fun setButtons(vararg buttons: EndOfTrialScreen.Buttons)
    fun showPlanInfo()
    fun showBusinessInfo()
    fun showPaidUser()
    /**
     * Each period parameter may be null.
     */
    fun showProTrialPeriod(period: SubscriptionPeriod?)
    fun showTeamTrialPeriod(period: SubscriptionPeriod?)
    fun showSubscriptionPeriod(period: SubscriptionPeriod?)
    fun setTrialBannerVisible(isVisible: Boolean)
    fun scrollToPlan(index: Int)
    /**
     * Prices arrive as strings next to a separate currency symbol, and only the discount is an
     * Int.
     */
    fun showPrices(currencySymbol: String, yearlyPrice: String, monthlyPrice: String, discountPercent: Int)
    fun showTrialDays(days: Int)
    fun showRefundDays(days: Int)
    fun showYearlyPlanActive()
    fun showMonthlyPlanActive()
    /**
     * The username may be null in all three user variants.
     */
    fun showUsername(username: String?)
    fun showTrialUser(username: String?)
    fun showOfferUser(username: String?)
    fun showStarterMessage()
    fun showProMessage()
    fun showHighlightedProMessage()
    fun showTeamMessage()
    fun showDefaultMessage()
    fun showTeamTrialOwnerActions()
    /**
     * isTrialScreen is passed along with the action here, unlike showMembersWarning and
     * proceedWithAction, which take the action alone.
     */
    fun showAction(isTrialScreen: Boolean, action: EndOfTeamTrialTargetAction)
    fun showMembersWarning(action: EndOfTeamTrialTargetAction)
    fun proceedWithAction(action: EndOfTeamTrialTargetAction)
    fun showPurchaseStarted()
    fun showPurchaseSuccessDialog()
    fun showPurchaseResult(purchasedSubscription: AcknowledgeSubscriptionInfo)
    fun showPurchaseFailed()
}
