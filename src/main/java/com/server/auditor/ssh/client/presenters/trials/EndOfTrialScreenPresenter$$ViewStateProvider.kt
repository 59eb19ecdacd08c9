/*
 * Supplies Moxy with the view state for the end-of-trial screen. EndOfTrialScreenViewState wraps
 * each EndOfTrialScreenView call in a lambda that repeats the call on a view, and gives it to
 * CommandViewState with a key. Groups of related calls share one key: "loading", "header",
 * "proStatus", "info", "period", "activePlan", "user" and "message". The remaining calls use their
 * own method names. Actions, the members warning and the purchase outcomes go through once.
 */
package com.server.auditor.ssh.client.presenters.trials

import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.trials.EndOfTrialScreenView
import com.server.auditor.ssh.client.fragments.trials.EndOfTrialScreen
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import com.server.auditor.ssh.client.models.SubscriptionPeriod
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `EndOfTrialScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = EndOfTrialScreenViewState()
}

class EndOfTrialScreenViewState : CommandViewState<EndOfTrialScreenView>(), EndOfTrialScreenView {
    /**
     * All four pass "loading": showInitialLoading, showLoading, hideLoading and also showContent.
     * A call to showContent therefore goes under the same key as the loading calls.
     */
    override fun showInitialLoading() = state("loading") { it.showInitialLoading() }
    override fun showLoading() = state("loading") { it.showLoading() }
    override fun hideLoading() = state("loading") { it.hideLoading() }
    override fun showContent() = state("loading") { it.showContent() }
    override fun showExpiredDefault() = state("header") { it.showExpiredDefault() }
    override fun showProPaidExpired() = state("header") { it.showProPaidExpired() }
    override fun showProRenewal() = state("proStatus") { it.showProRenewal() }
    override fun showProActive() = state("proStatus") { it.showProActive() }
    override fun showProInactive() = state("proStatus") { it.showProInactive() }
    /**
     * The vararg is spread back with *, so the view gets every title the presenter passed, in the
     * same order; the three setters below do the same.
     */
    override fun setTitle(vararg titles: EndOfTrialScreen.Title) = state("setTitle") { it.setTitle(*titles) }
    override fun setFeatures(vararg features: EndOfTrialScreen.Feature) = state("setFeatures") { it.setFeatures(*features) }
    override fun setPlans(vararg plans: EndOfTrialScreen.Plans) = state("setPlans") { it.setPlans(*plans) }
    override fun setButtons(vararg buttons: EndOfTrialScreen.Buttons) = state("setButtons") { it.setButtons(*buttons) }
    override fun showPlanInfo() = state("info") { it.showPlanInfo() }
    override fun showBusinessInfo() = state("info") { it.showBusinessInfo() }
    /**
     * showPaidUser, showProTrialPeriod and showTeamTrialPeriod share the key "period".
     * showSubscriptionPeriod instead goes through once under its own name, so it never shares
     * their key. A null period is passed on as it is.
     */
    override fun showPaidUser() = state("period") { it.showPaidUser() }
    override fun showProTrialPeriod(period: SubscriptionPeriod?) = state("period") { it.showProTrialPeriod(period) }
    override fun showTeamTrialPeriod(period: SubscriptionPeriod?) = state("period") { it.showTeamTrialPeriod(period) }
    override fun showSubscriptionPeriod(period: SubscriptionPeriod?) = once("showSubscriptionPeriod") { it.showSubscriptionPeriod(period) }
    override fun setTrialBannerVisible(isVisible: Boolean) = state("setTrialBannerVisible") { it.setTrialBannerVisible(isVisible) }
    override fun scrollToPlan(index: Int) = state("scrollToPlan") { it.scrollToPlan(index) }
    override fun showPrices(currencySymbol: String, yearlyPrice: String, monthlyPrice: String, discountPercent: Int) =
        state("showPrices") { it.showPrices(currencySymbol, yearlyPrice, monthlyPrice, discountPercent) }
    override fun showTrialDays(days: Int) = state("showTrialDays") { it.showTrialDays(days) }
    override fun showRefundDays(days: Int) = state("showRefundDays") { it.showRefundDays(days) }
    /**
     * The yearly and monthly calls share "activePlan".
     */
    override fun showYearlyPlanActive() = state("activePlan") { it.showYearlyPlanActive() }
    override fun showMonthlyPlanActive() = state("activePlan") { it.showMonthlyPlanActive() }
    /**
     * The three user calls share "user"; a null username is passed on unchanged.
     */
    override fun showUsername(username: String?) = state("user") { it.showUsername(username) }
    override fun showTrialUser(username: String?) = state("user") { it.showTrialUser(username) }
    override fun showOfferUser(username: String?) = state("user") { it.showOfferUser(username) }
    /**
     * All five message calls share the key "message".
     */
    override fun showStarterMessage() = state("message") { it.showStarterMessage() }
    override fun showProMessage() = state("message") { it.showProMessage() }
    override fun showHighlightedProMessage() = state("message") { it.showHighlightedProMessage() }
    override fun showTeamMessage() = state("message") { it.showTeamMessage() }
    override fun showDefaultMessage() = state("message") { it.showDefaultMessage() }
    override fun showTeamTrialOwnerActions() = state("teamTrialOwnerActions") { it.showTeamTrialOwnerActions() }
    /**
     * showAction carries both whether this is the trial screen and the target action. showAction,
     * showMembersWarning and proceedWithAction each go through once under their own names.
     */
    override fun showAction(isTrialScreen: Boolean, action: EndOfTeamTrialTargetAction) =
        once("showAction") { it.showAction(isTrialScreen, action) }
    override fun showMembersWarning(action: EndOfTeamTrialTargetAction) = once("showMembersWarning") { it.showMembersWarning(action) }
    override fun proceedWithAction(action: EndOfTeamTrialTargetAction) = once("proceedWithAction") { it.proceedWithAction(action) }
    /**
     * Each purchase outcome, from start to failure, goes through once under its own name.
     * showPurchaseResult hands the view the AcknowledgeSubscriptionInfo it was given.
     */
    override fun showPurchaseStarted() = once("showPurchaseStarted") { it.showPurchaseStarted() }
    override fun showPurchaseSuccessDialog() = once("showPurchaseSuccessDialog") { it.showPurchaseSuccessDialog() }
    override fun showPurchaseResult(purchasedSubscription: AcknowledgeSubscriptionInfo) =
        once("showPurchaseResult") { it.showPurchaseResult(purchasedSubscription) }
    override fun showPurchaseFailed() = once("showPurchaseFailed") { it.showPurchaseFailed() }
}
