/*
 * Runs the screen shown when a trial ends or a subscription expires, and the screen's trial
 * variant, chosen by isTrialScreen. On first attach it builds four pricing plans from the stored
 * price sets, shows their labels, scrolls to a plan and logs the launch. On each attach it lays
 * out titles, features, plans and buttons, either from the loaded user type (trial screen) or from
 * the expired-subscription screen type. The view calls the public methods later to start
 * purchases, switch plans, downgrade or refresh prices. lowPrices is the shared price state that
 * buildGooglePlans replaces and that the labels, the ProPlan and the buy actions read.
 */
package com.server.auditor.ssh.client.presenters.trials

import app.accounts.AccountAccessStore
import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.ProductDetails
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.contracts.trials.EndOfTrialScreenView
import com.server.auditor.ssh.client.fragments.trials.EndOfTrialScreen
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import com.server.auditor.ssh.client.models.ExpiredSubscriptionScreenType
import com.server.auditor.ssh.client.models.UserType
import com.server.auditor.ssh.client.navigation.CurrencyFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.di.ServiceLocator
import moxy.MvpPresenter
import moxy.presenterScope
import billing.PayPeriodType
import billing.PricePerType
import plans.PricingPlan
import plans.ProHighlightedPlan
import plans.ProPlan
import plans.StarterPlan
import plans.TeamPlan
import pricing.PricingPhaseHelper
import app.sync.FilterSettingsStore
import subscription.ExpiredSubscriptionProvider
import app.trialpromo.KeyValueStore
import soldezo.TeamMembersCountStorage
import account.subscription.AccountUserType
import app.hostmenu.PopupWindowUtils
import java.util.Currency
import java.util.Locale
import java.util.UUID

/**
 * Presenter whose whole behaviour forks on isTrialScreen: trial-screen branches read the user
 * type, the other branches read the expired-subscription screen type.
 */
class EndOfTrialScreenPresenter(
    private val isTrialScreen: Boolean,
    private val avoChoosePlanSource: KeyActionsContract.EndOfTrialReason,
) : MvpPresenter<EndOfTrialScreenView>() {

    companion object

    /**
     * One set of display prices, with amounts already formatted as strings so the view only places
     * them; discountPercent is the single number field.
     */
    data class BillingPrices(
        val currencySymbol: String,
        val yearlyPrice: String,
        val monthlyPrice: String,
        val discountPercent: Int,
        val annuallyPrice: String
    )

    /**
     * Receives the plan-selection, pro-status, trial, offer and purchase-tracking calls made by
     * every flow below.
     */
    private val billingManager = AvoAnalytics.getInstance()
    private val termiusStorage = TermiusStorage.getInstance()
    /**
     * Supplies getTeamMembersCount, which decides whether an action must first show a members
     * warning.
     */
    private val userTypeInteractor = TeamMembersCountStorage(
        termiusStorage.keyValueStorage,
        Dispatchers.IO
    )

    /**
     * Source of loadUserType; it is called only on trial-screen branches and is loaded again at
     * each call rather than cached.
     */
    private val userTypeFetcher = AccountUserType(
        termiusStorage,
        ServiceLocator.getKeyStore(),
        KeyValueStore(termiusStorage.insensitiveKeyValueRepository),
        AccountAccessStore(ServiceLocator.getKeyStore())
    )

    /**
     * Source of screenType(); like the user type, it is read fresh at each use, so a change in
     * stored state shows up on the next call.
     */
    private val expiredSubscriptionProvider =
        ExpiredSubscriptionProvider(ServiceLocator.getKeyStore())

    /**
     * Read once when the presenter is built, so a later change of the stored key is not seen by
     * showUsername, showTrialStatus or syncOffer.
     */
    private val username: String? = TermiusStorage.getInstance().apiKey?.username

    /**
     * Format locale used only to render the currency symbol in buildGooglePlans; lazy so it is
     * read at the first store price update.
     */
    private val defaultLocale: Locale by lazy {
        Locale.getDefault(Locale.Category.FORMAT)
    }
    /**
     * isEligible() decides whether an expired Pro or GitHub screen offers the trial plans and
     * button or only an empty plan list and a close button.
     */
    private val proTrialEligibility = FilterSettingsStore(termiusStorage.insensitiveKeyValueRepository)

    /**
     * Holds the plan list that buildPlans writes; the read-only view below is what
     * getPricesLiveData hands out and what the plan lookups read.
     */
    private val _billingPlans: MutableLiveData<List<PricingPlan>> = MutableLiveData()
    private val billingPlans: LiveData<List<PricingPlan>> = _billingPlans

    /**
     * A getter, not a stored value, so each check reads the current pro flag from the sync store.
     */
    private val isProUser: Boolean
        get() = ServiceLocator.getKeyValueSyncStore().isPro()

    /**
     * Fallback Pro prices, 99.99 yearly and 9.99 monthly in the default currency, used until
     * buildGooglePlans replaces them with store prices. This is the only price set that changes at
     * runtime, and it feeds the price labels, the ProPlan card and both buy actions.
     */
    private var lowPrices = BillingPrices(
        currencySymbol = "$",
        yearlyPrice = PricingPhaseHelper.formatAmount(PricingPhaseHelper.DEFAULT_CURRENCY, 99.99),
        monthlyPrice = PricingPhaseHelper.formatAmount(PricingPhaseHelper.DEFAULT_CURRENCY, 9.99),
        discountPercent = PricingPhaseHelper.discountPercent(99.99, 9.99),
        annuallyPrice = PricingPhaseHelper.formatAmount(PricingPhaseHelper.DEFAULT_CURRENCY, PricingPhaseHelper.toMonthlyPrice(99.99))
    )
    /**
     * Prices for the highlighted Pro card, 240.00 yearly and 24.00 monthly; nothing in this class
     * reassigns them, so store prices never reach this card.
     */
    private var usdPrices = BillingPrices(
        currencySymbol = "US$",
        yearlyPrice = PricingPhaseHelper.formatAmount(PricingPhaseHelper.DEFAULT_CURRENCY, 240.00),
        monthlyPrice = PricingPhaseHelper.formatAmount(PricingPhaseHelper.DEFAULT_CURRENCY, 24.00),
        discountPercent = PricingPhaseHelper.discountPercent(240.00, 24.00),
        annuallyPrice = PricingPhaseHelper.formatAmount(PricingPhaseHelper.DEFAULT_CURRENCY, PricingPhaseHelper.toMonthlyPrice(240.00))
    )
    /**
     * Team card prices, 360.00 yearly and 36.00 monthly, also fixed for the presenter's lifetime.
     */
    private var usdTeamPrices = BillingPrices(
        currencySymbol = "US$",
        yearlyPrice = PricingPhaseHelper.formatAmount(PricingPhaseHelper.DEFAULT_CURRENCY, 360.00),
        monthlyPrice = PricingPhaseHelper.formatAmount(PricingPhaseHelper.DEFAULT_CURRENCY, 36.00),
        discountPercent = PricingPhaseHelper.discountPercent(360.00, 36.00),
        annuallyPrice = PricingPhaseHelper.formatAmount(PricingPhaseHelper.DEFAULT_CURRENCY, PricingPhaseHelper.toMonthlyPrice(360.00))
    )

    // Scrolls to the plan that fits the current user; -1 when no plan fits.
    private suspend fun selectPlanByUserType() {
        // Before buildPlans has stored a list, the view is scrolled to the first plan instead.
        val plans = billingPlans.value ?: run {
            viewState.scrollToPlan(0)
            return
        }
        // In the order buildPlans stores, teamPlan sits at index 3 and proHighlightedPlan at index
        // 2. On the trial screen, loadUserType runs again for every plan checked until one
        // matches.
        val index = plans.indexOfFirst { plan ->
            if (isTrialScreen) {
                when (userTypeFetcher.loadUserType()) {
                    is UserType.GitHubStudent,
                    is UserType.GitHubTeacher, is UserType.TeamOwner -> plan is TeamPlan
                    else -> plan is ProHighlightedPlan
                }
            } else {
                plan is ProHighlightedPlan
            }
        }
        viewState.scrollToPlan(index)
    }

    /**
     * Expired-screen layout, run on every attach when isTrialScreen is false: first a header
     * chosen by whether the type is ExpiredProPaid, then the body from showExpiredScreen.
     */
    private fun processPlans() {
        viewState.showLoading()

        val type = expiredSubscriptionProvider.screenType()
        when (type) {
            is ExpiredSubscriptionScreenType.ExpiredProPaid -> viewState.showProPaidExpired()
            else -> viewState.showExpiredDefault()
        }

        showExpiredScreen(type)
    }

    // The layout by user type, loaded on another dispatcher: the end of the plans' loading waits for it.
    private var userTypeLayout: Job? = null

    /**
     * Keeps the Job so showTrialInfo and showPlanLoading can join it and hide the loading state
     * only after this layout has been applied. Each attach replaces the Job, and the join waits
     * only for the latest one.
     */
    private fun processPlansByUserType() {
        userTypeLayout = presenterScope.launch {
            val type = userTypeFetcher.loadUserType()
            // The footer goes first: it may call showLoading, which the later joins undo with
            // hideLoading.
            showUserTypeFooter(type)
            showUserTypeDetails(type)
            showPlanOffers(type)
        }
    }

    /**
     * Records a monthly selection, then runs the shared action path with the formatted monthly
     * price of lowPrices, so store prices are used once buildGooglePlans has run.
     */
    private suspend fun buyProMonthlyPlan() {
        billingManager.setMonthlyPlanSelected(isTrialScreen)
        requestTargetAction(
            EndOfTeamTrialTargetAction.BuyProMonthlyPlan(
                CurrencyFormatter.INSTANCE.formatPrice(lowPrices.currencySymbol, lowPrices.monthlyPrice)
            )
        )
    }

    /**
     * Yearly counterpart of buyProMonthlyPlan, carrying the formatted yearly price of lowPrices.
     */
    private suspend fun buyProYearlyPlan() {
        billingManager.setYearlyPlanSelected(isTrialScreen)
        requestTargetAction(
            EndOfTeamTrialTargetAction.BuyProYearlyPlan(
                CurrencyFormatter.INSTANCE.formatPrice(lowPrices.currencySymbol, lowPrices.yearlyPrice)
            )
        )
    }

    /**
     * Always reports pro status as false, whatever isProUser says, before offering renewal.
     */
    private fun handleExpiredProPaid() {
        billingManager.setProStatus(false, isTrialScreen)
        viewState.showProRenewal()
    }

    /**
     * Reports the current pro flag to billingManager and then shows the matching active or
     * inactive state.
     */
    private fun checkPlanActivation() {
        val isProActive = isProUser
        billingManager.setProStatus(isProActive, isTrialScreen)
        if (isProActive) viewState.showProActive() else viewState.showProInactive()
    }

    /**
     * Gate used by the buy actions. An active pro user gets the action screen; otherwise a team
     * with members gets a warning; only with zero members does the purchase run directly through
     * handleTargetActionResult. Unlike dispatchTargetAction, it does not report pro status.
     */
    private suspend fun requestTargetAction(action: EndOfTeamTrialTargetAction) {
        val isProActive = isProUser

        if (isProActive) {
            viewState.showAction(isTrialScreen, action)
        } else {
            // Any positive count, even 1, diverts to the warning; 0 lets the purchase go ahead.
            val members = userTypeInteractor.getTeamMembersCount()

            if (members > 0) {
                viewState.showMembersWarning(action)
            } else {
                handleTargetActionResult(action)
            }
        }
    }

    /**
     * The when lists every screen type, so adding one breaks compilation here until it is handled.
     * The four team and undefined types leave the body as processPlans set it.
     */
    private fun showExpiredScreen(type: ExpiredSubscriptionScreenType) {
        when (type) {
            ExpiredSubscriptionScreenType.ExpiredGitHubStudent,
            ExpiredSubscriptionScreenType.ExpiredGitHubTeacher,
            ExpiredSubscriptionScreenType.ExpiredProTrial,
            ExpiredSubscriptionScreenType.ExpiredProPaid -> {
                viewState.setTitle(EndOfTrialScreen.Title.Trial)
                viewState.setFeatures(EndOfTrialScreen.Feature.Trial, EndOfTrialScreen.Feature.Basic)

                // Read once so that the plan list and the buttons always agree: a trial offer
                // comes with trial buttons, and an empty list comes with only a close button.
                val isEligible = proTrialEligibility.isEligible()

                val plans =
                    if (isEligible) EndOfTrialScreen.Plans.Trial
                    else EndOfTrialScreen.Plans.Empty

                val buttons =
                    if (isEligible) EndOfTrialScreen.Buttons.Trial
                    else EndOfTrialScreen.Buttons.Close

                viewState.setPlans(plans)
                viewState.showPlanInfo()
                viewState.setButtons(buttons)
            }
            // These types add nothing beyond the header that processPlans already chose.
            ExpiredSubscriptionScreenType.ExpiredTeamMember,
            ExpiredSubscriptionScreenType.ExpiredTeamOwner,
            ExpiredSubscriptionScreenType.TeamTrialOwnerAwaitingDowngrade,
            ExpiredSubscriptionScreenType.UndefinedType -> {}
            is ExpiredSubscriptionScreenType.ExpiredTrialTeamOwner -> {
                viewState.setTitle(EndOfTrialScreen.Title.Trial)
                viewState.setFeatures(EndOfTrialScreen.Feature.Trial, EndOfTrialScreen.Feature.Basic)
                viewState.setPlans(EndOfTrialScreen.Plans.Empty)
                viewState.showPlanInfo()
                viewState.setButtons(EndOfTrialScreen.Buttons.Close)
                viewState.showTeamTrialOwnerActions()
            }
            is ExpiredSubscriptionScreenType.ExpiredProPaidAndTrialTeamOwner -> {
                viewState.setTitle(EndOfTrialScreen.Title.Pro)
                viewState.setFeatures(EndOfTrialScreen.Feature.ProTeamTrial)
                viewState.setPlans(EndOfTrialScreen.Plans.Empty)
                viewState.showPlanInfo()
                viewState.setButtons(EndOfTrialScreen.Buttons.Close)
            }
        }
    }

    /**
     * Chooses what status line the trial screen shows: a paid user marker, the trial period of a
     * Pro or team trial, or nothing for team members and undefined users. For TeamTrialWithPro the
     * period comes from the nested team-trial user type.
     */
    private fun showUserTypeDetails(type: UserType) {
        when (type) {
            is UserType.Starter,
            is UserType.Pro,
            is UserType.GitHubStudent,
            is UserType.GitHubTeacher,
            is UserType.TeamOwner,
            is UserType.BusinessTeamOwner -> viewState.showPaidUser()
            is UserType.ProTrial -> viewState.showProTrialPeriod(type.subscriptionPeriod)
            is UserType.TeamTrialOwner -> viewState.showTeamTrialPeriod(type.subscriptionPeriod)
            is UserType.TeamTrialWithPro -> viewState.showTeamTrialPeriod(type.teamTrialUserType.subscriptionPeriod)
            is UserType.TeamMember,
            is UserType.BusinessTeamMember,
            UserType.Undefined -> {}
        }
    }

    /**
     * Main trial-screen layout per user type. Only team members, business team members and
     * undefined users skip the layout; for them this only hides the loading state that
     * showUserTypeFooter turned on.
     */
    private fun showPlanOffers(type: UserType) {
        when (type) {
            is UserType.Starter -> {
                viewState.setTitle(EndOfTrialScreen.Title.Pro, EndOfTrialScreen.Title.Subtitle)
                viewState.setFeatures(EndOfTrialScreen.Feature.Trial, EndOfTrialScreen.Feature.Basic, EndOfTrialScreen.Feature.Standard)
                viewState.setPlans(EndOfTrialScreen.Plans.Trial, EndOfTrialScreen.Plans.Pro)
                viewState.setButtons(EndOfTrialScreen.Buttons.Trial, EndOfTrialScreen.Buttons.Continue)
            }
            is UserType.Pro -> {
                viewState.setTitle(EndOfTrialScreen.Title.Pro, EndOfTrialScreen.Title.Subtitle)
                viewState.setFeatures(EndOfTrialScreen.Feature.ProPlan, EndOfTrialScreen.Feature.Standard)
                viewState.setPlans(EndOfTrialScreen.Plans.Trial, EndOfTrialScreen.Plans.Pro)
                viewState.setButtons(EndOfTrialScreen.Buttons.Trial, EndOfTrialScreen.Buttons.Continue)
            }
            is UserType.GitHubStudent,
            is UserType.GitHubTeacher,
            is UserType.TeamOwner -> {
                viewState.setTitle(EndOfTrialScreen.Title.Pro, EndOfTrialScreen.Title.Subtitle)
                viewState.setFeatures(EndOfTrialScreen.Feature.Business, EndOfTrialScreen.Feature.Standard)
                viewState.setPlans(EndOfTrialScreen.Plans.Business, EndOfTrialScreen.Plans.Pro)
                viewState.showBusinessInfo()
                viewState.setButtons(EndOfTrialScreen.Buttons.Close, EndOfTrialScreen.Buttons.Continue)
            }
            is UserType.BusinessTeamOwner -> {
                viewState.setTitle(EndOfTrialScreen.Title.Pro, EndOfTrialScreen.Title.Subtitle)
                viewState.setFeatures(EndOfTrialScreen.Feature.Business, EndOfTrialScreen.Feature.Standard)
                viewState.setPlans(EndOfTrialScreen.Plans.Business, EndOfTrialScreen.Plans.Pro)
                viewState.showBusinessInfo()
                viewState.setButtons(EndOfTrialScreen.Buttons.Close, EndOfTrialScreen.Buttons.Continue)
            }
            is UserType.TeamTrialOwner -> {
                viewState.setTitle(EndOfTrialScreen.Title.Trial)
                viewState.setFeatures(EndOfTrialScreen.Feature.Basic, EndOfTrialScreen.Feature.Trial)
                viewState.setPlans(EndOfTrialScreen.Plans.Empty)
                viewState.showPlanInfo()
                viewState.setButtons(EndOfTrialScreen.Buttons.Close)
            }
            is UserType.TeamTrialWithPro -> {
                viewState.setTitle(EndOfTrialScreen.Title.Pro, EndOfTrialScreen.Title.Subtitle)
                viewState.setFeatures(EndOfTrialScreen.Feature.ProPlan, EndOfTrialScreen.Feature.Standard)
                viewState.setPlans(EndOfTrialScreen.Plans.Empty, EndOfTrialScreen.Plans.Pro)
                viewState.showPlanInfo()
                viewState.setButtons(
                    EndOfTrialScreen.Buttons.Close,
                    EndOfTrialScreen.Buttons.Continue
                )
            }
            is UserType.TeamMember,
            is UserType.BusinessTeamMember,
            UserType.Undefined -> {
                viewState.hideLoading()
            }
            is UserType.ProTrial -> {
                viewState.setTitle(EndOfTrialScreen.Title.Trial)
                viewState.setFeatures(EndOfTrialScreen.Feature.Basic, EndOfTrialScreen.Feature.Trial)
                viewState.setPlans(EndOfTrialScreen.Plans.Empty)
                viewState.showPlanInfo()
                viewState.setButtons(EndOfTrialScreen.Buttons.Close)
            }
        }
    }

    /**
     * Only the five user types that this method lists show content at once. Every other type shows
     * the loading state until showTrialInfo or showPlanLoading hides it.
     */
    private fun showUserTypeFooter(type: UserType) {
        when (type) {
            is UserType.Starter,
            is UserType.Pro,
            is UserType.GitHubStudent,
            is UserType.GitHubTeacher,
            is UserType.TeamOwner -> viewState.showContent()
            else -> viewState.showLoading()
        }
    }

    /**
     * The trial screen logs its launch reason; the expired screen logs the current screen type
     * instead.
     */
    private fun logTrialScreenLaunch() {
        if (isTrialScreen) billingManager.startTrial(avoChoosePlanSource) else {
            val type = expiredSubscriptionProvider.screenType()
            billingManager.logExpiredScreen(type)
        }
    }

    private fun updateTrialVisibility() {
        viewState.setTrialBannerVisible(isTrialScreen)
    }

    /**
     * Rebuilds all four cards from the current price sets, always in the order Starter, Pro,
     * highlighted Pro, Team. The scroll lookups rely on this order, and it is rerun after a store
     * price update so the Pro card shows the new prices.
     */
    private fun buildPlans() {
        val starterPlan = StarterPlan()
        val proPlan = ProPlan(
            lowPrices.currencySymbol,
            lowPrices.annuallyPrice,
            listOf(PricePerType.PerMonth),
            PayPeriodType.Monthly
        )
        // The trailing true is passed only to this card, and both per-month and per-year prices
        // are shown, billed annually.
        val proHighlightedPlan = ProHighlightedPlan(
            usdPrices.currencySymbol,
            usdPrices.annuallyPrice,
            listOf(PricePerType.PerMonth, PricePerType.PerYear),
            PayPeriodType.BilledAnnually,
            true
        )
        val teamPlan = TeamPlan(
            usdTeamPrices.currencySymbol,
            usdTeamPrices.annuallyPrice,
            listOf(PricePerType.PerMonth, PricePerType.PerYear),
            PayPeriodType.BilledAnnually
        )
        _billingPlans.value = listOf(starterPlan, proPlan, proHighlightedPlan, teamPlan)
    }

    /**
     * Also called by the view once a members warning is accepted. Only the two buy actions are
     * handled; any other action ends the launched coroutine with IllegalStateException.
     */
    fun handleTargetActionResult(result: EndOfTeamTrialTargetAction) {
        presenterScope.launch {
            when (result) {
                is EndOfTeamTrialTargetAction.BuyProYearlyPlan -> {
                    billingManager.buyYearlyProPlan()
                    viewState.showYearlyPlanActive()
                }
                is EndOfTeamTrialTargetAction.BuyProMonthlyPlan -> {
                    billingManager.buyMonthlyProPlan()
                    viewState.showMonthlyPlanActive()
                }
                else -> throw IllegalStateException()
            }
        }
    }

    /**
     * Runs once per presenter, inside one coroutine and in order: the plans must exist before
     * selectPlanByUserType reads them, or the view is scrolled to index 0.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.showInitialLoading()
            buildPlans()
            updatePriceLabels()
            updateTrialVisibility()
            selectPlanByUserType()
            logTrialScreenLaunch()
        }
    }

    /**
     * Runs on every attach, so the layout is reapplied after each recreation of the view, and on
     * the trial screen the layout Job is replaced.
     */
    override fun attachView(view: EndOfTrialScreenView) {
        super.attachView(view)
        if (isTrialScreen) processPlansByUserType() else processPlans()
    }

    fun getPricesLiveData(): LiveData<List<PricingPlan>> = billingPlans

    /**
     * Waits for any pending user-type layout so its showLoading cannot land after this
     * hideLoading. On the expired screen the Job is null and nothing is hidden here.
     */
    fun showTrialInfo() {
        presenterScope.launch {
            userTypeLayout?.join()
            if (isTrialScreen) viewState.hideLoading()
        }
    }

    fun showUsername() {
        presenterScope.launch {
            viewState.showUsername(username)
        }
    }

    /**
     * Reports the trial status and then shows the trial user line with the username cached at
     * construction.
     */
    fun showTrialStatus() {
        presenterScope.launch {
            billingManager.setTrialStatus(isTrialScreen)
            viewState.showTrialUser(username)
        }
    }

    /**
     * Monthly choice. On the trial screen, Starter and ProTrial users get a monthly plan marked as
     * selected and active, a team-trial owner goes through the buy path, and every other type is
     * ignored. On the expired screen the flags are reported as false, yet showMonthlyPlanActive is
     * still called.
     */
    fun updateProStatus() {
        presenterScope.launch {
            if (isTrialScreen) {
                when (userTypeFetcher.loadUserType()) {
                    is UserType.Starter,
                    is UserType.ProTrial -> {
                        billingManager.setMonthlyPlanSelected(true)
                        billingManager.setMonthlyPlanActive(true)
                        viewState.showMonthlyPlanActive()
                    }
                    is UserType.TeamTrialOwner -> buyProMonthlyPlan()
                    is UserType.Pro,
                    is UserType.TeamTrialWithPro,
                    is UserType.GitHubStudent,
                    is UserType.GitHubTeacher,
                    is UserType.TeamOwner,
                    is UserType.TeamMember,
                    is UserType.BusinessTeamOwner,
                    is UserType.BusinessTeamMember,
                    UserType.Undefined -> {}
                }
            } else {
                // Only an expired team-trial owner goes through the buy path; the expired GitHub
                // and team types and the paid-plus-team-owner type do nothing.
                when (expiredSubscriptionProvider.screenType()) {
                    ExpiredSubscriptionScreenType.ExpiredGitHubStudent,
                    ExpiredSubscriptionScreenType.ExpiredGitHubTeacher,
                    ExpiredSubscriptionScreenType.ExpiredTeamMember,
                    ExpiredSubscriptionScreenType.ExpiredTeamOwner,
                    is ExpiredSubscriptionScreenType.ExpiredProPaidAndTrialTeamOwner -> {}
                    is ExpiredSubscriptionScreenType.ExpiredTrialTeamOwner -> {
                        buyProMonthlyPlan()
                    }
                    ExpiredSubscriptionScreenType.ExpiredProTrial,
                    ExpiredSubscriptionScreenType.ExpiredProPaid,
                    ExpiredSubscriptionScreenType.TeamTrialOwnerAwaitingDowngrade,
                    ExpiredSubscriptionScreenType.UndefinedType -> {
                        billingManager.setMonthlyPlanSelected(false)
                        billingManager.setMonthlyPlanActive(false)
                        viewState.showMonthlyPlanActive()
                    }
                }
            }
        }
    }

    /**
     * Yearly twin of updateProStatus, with the same user-type and screen-type split but using the
     * yearly flags, buyProYearlyPlan and showYearlyPlanActive.
     */
    fun updateTeamStatus() {
        presenterScope.launch {
            if (isTrialScreen) {
                when (userTypeFetcher.loadUserType()) {
                    is UserType.Starter,
                    is UserType.ProTrial -> {
                        billingManager.setYearlyPlanSelected(true)
                        billingManager.setYearlyPlanActive(true)
                        viewState.showYearlyPlanActive()
                    }
                    is UserType.TeamTrialOwner -> buyProYearlyPlan()
                    is UserType.Pro,
                    is UserType.TeamTrialWithPro,
                    is UserType.GitHubStudent,
                    is UserType.GitHubTeacher,
                    is UserType.TeamOwner,
                    is UserType.TeamMember,
                    is UserType.BusinessTeamOwner,
                    is UserType.BusinessTeamMember,
                    UserType.Undefined -> {}
                }
            } else {
                when (expiredSubscriptionProvider.screenType()) {
                    ExpiredSubscriptionScreenType.ExpiredGitHubStudent,
                    ExpiredSubscriptionScreenType.ExpiredGitHubTeacher,
                    ExpiredSubscriptionScreenType.ExpiredTeamMember,
                    ExpiredSubscriptionScreenType.ExpiredTeamOwner,
                    is ExpiredSubscriptionScreenType.ExpiredProPaidAndTrialTeamOwner -> {}
                    is ExpiredSubscriptionScreenType.ExpiredTrialTeamOwner -> buyProYearlyPlan()
                    ExpiredSubscriptionScreenType.ExpiredProTrial,
                    ExpiredSubscriptionScreenType.ExpiredProPaid,
                    ExpiredSubscriptionScreenType.TeamTrialOwnerAwaitingDowngrade,
                    ExpiredSubscriptionScreenType.UndefinedType -> {
                        billingManager.setYearlyPlanSelected(false)
                        billingManager.setYearlyPlanActive(false)
                        viewState.showYearlyPlanActive()
                    }
                }
            }
        }
    }

    /**
     * Applies the offer for this screen kind and then shows the offer line for the cached
     * username.
     */
    fun syncOffer() {
        presenterScope.launch {
            billingManager.applyOffer(isTrialScreen)
            viewState.showOfferUser(username)
        }
    }

    /**
     * On the trial screen, only ProTrial and TeamTrialOwner show a subscription period. On the
     * expired screen, every branch ends by dismissing the popup; some first update pro state or
     * dispatch a downgrade.
     */
    fun checkDowngradeState() {
        presenterScope.launch {
            if (isTrialScreen) {
                when (val type = userTypeFetcher.loadUserType()) {
                    is UserType.ProTrial -> viewState.showSubscriptionPeriod(type.subscriptionPeriod)
                    is UserType.TeamTrialOwner -> viewState.showSubscriptionPeriod(type.subscriptionPeriod)
                    is UserType.Starter,
                    is UserType.Pro,
                    is UserType.GitHubStudent,
                    is UserType.GitHubTeacher,
                    is UserType.TeamOwner,
                    is UserType.TeamMember,
                    is UserType.TeamTrialWithPro,
                    is UserType.BusinessTeamOwner,
                    is UserType.BusinessTeamMember,
                    UserType.Undefined -> {}
                }
            } else {
                when (expiredSubscriptionProvider.screenType()) {
                    ExpiredSubscriptionScreenType.UndefinedType,
                    ExpiredSubscriptionScreenType.TeamTrialOwnerAwaitingDowngrade,
                    ExpiredSubscriptionScreenType.ExpiredTeamMember,
                    ExpiredSubscriptionScreenType.ExpiredTeamOwner,
                    is ExpiredSubscriptionScreenType.ExpiredProPaidAndTrialTeamOwner -> PopupWindowUtils.dismiss(Unit)
                    // The status is reported as non-pro and renewal is offered before the popup
                    // closes.
                    ExpiredSubscriptionScreenType.ExpiredProPaid -> {
                        handleExpiredProPaid()
                        PopupWindowUtils.dismiss(Unit)
                    }
                    ExpiredSubscriptionScreenType.ExpiredProTrial,
                    ExpiredSubscriptionScreenType.ExpiredGitHubStudent,
                    ExpiredSubscriptionScreenType.ExpiredGitHubTeacher -> {
                        checkPlanActivation()
                        PopupWindowUtils.dismiss(Unit)
                    }
                    is ExpiredSubscriptionScreenType.ExpiredTrialTeamOwner -> {
                        // A trial team owner on the expired screen is routed to the
                        // downgrade-to-Starter action through the members check.
                        dispatchTargetAction(EndOfTeamTrialTargetAction.DowngradeToStarterPlan)
                        PopupWindowUtils.dismiss(Unit)
                    }
                }
            }
        }
    }

    /**
     * Like requestTargetAction, but it reports the pro status first and hands the action to the
     * view through proceedWithAction instead of running a purchase. A team member count above 0
     * gives the warning first.
     */
    private suspend fun dispatchTargetAction(action: EndOfTeamTrialTargetAction) {
        val isProActive = isProUser
        billingManager.setProStatus(isProActive, isTrialScreen)

        if (isProActive) {
            viewState.showAction(isTrialScreen, action)
        } else if (userTypeInteractor.getTeamMembersCount() > 0) {
            viewState.showMembersWarning(action)
        } else {
            viewState.proceedWithAction(action)
        }
    }

    /**
     * Same join as showTrialInfo, but it hides loading on both screen kinds once any pending
     * layout is finished.
     */
    fun showPlanLoading() {
        presenterScope.launch {
            userTypeLayout?.join()
            viewState.hideLoading()
        }
    }

    /**
     * Launches a fresh coroutine that reshows the labels from the current lowPrices. The failure
     * paths of buildGooglePlans use it, so after a bad store response the labels keep the defaults
     * or the last good prices.
     */
    fun refreshPricesFor() {
        presenterScope.launch {
            updatePriceLabels()
        }
    }

    /**
     * Replaces the fallback Pro prices with store prices, taking the last pricing phase of each
     * offer. Only lowPrices changes; the highlighted and team cards keep their fixed US$ prices.
     */
    fun buildGooglePlans(
        proAnnualOfferDetails: ProductDetails.SubscriptionOfferDetails,
        proMonthlyOfferDetails: ProductDetails.SubscriptionOfferDetails
    ) {
        presenterScope.launch {
            val annualPhase = proAnnualOfferDetails.pricingPhases.pricingPhaseList.lastOrNull()
            val monthlyPhase = proMonthlyOfferDetails.pricingPhases.pricingPhaseList.lastOrNull()
            // If either offer has no pricing phase, the update is skipped and the existing labels
            // are shown again.
            if (annualPhase != null && monthlyPhase != null) {
                try {
                    // Currency.getInstance throws IllegalArgumentException for an unknown ISO 4217
                    // code, which the catch below handles by keeping the current prices.
                    val currency = Currency.getInstance(annualPhase.priceCurrencyCode)
                    val currencySymbol = currency.getSymbol(defaultLocale)
                    // The per-month figure for the annual plan is derived from the annual phase
                    // price and formatted in the store currency, while the yearly and monthly
                    // labels use the phase's own formatted price.
                    val annuallyAmount = PricingPhaseHelper.toMonthlyPrice(PricingPhaseHelper.getPrice(annualPhase))
                    val monthlyPrice = PricingPhaseHelper.formatPrice(monthlyPhase)
                    val yearlyPrice = PricingPhaseHelper.formatPrice(annualPhase)
                    val annuallyPrice = PricingPhaseHelper.formatAmount(currency, annuallyAmount)
                    val discountPercent = PricingPhaseHelper.discountPercent(
                        PricingPhaseHelper.getPrice(annualPhase),
                        PricingPhaseHelper.getPrice(monthlyPhase)
                    )
                    // Assigned only after every value has been computed, so an exception thrown
                    // earlier leaves lowPrices unchanged.
                    lowPrices = BillingPrices(
                        currencySymbol,
                        yearlyPrice,
                        monthlyPrice,
                        discountPercent,
                        annuallyPrice
                    )
                    // The cards are rebuilt before the labels are updated so that the ProPlan card
                    // and the price labels show the same new prices.
                    buildPlans()
                    updatePriceLabels()
                } catch (e: NullPointerException) {
                    refreshPricesFor()
                } catch (e: UnsupportedOperationException) {
                    refreshPricesFor()
                } catch (e: IllegalArgumentException) {
                    refreshPricesFor()
                }
            } else {
                refreshPricesFor()
            }
        }
    }

    /**
     * Shows the prices from lowPrices only, and the same value 14 for both the trial days and the
     * refund days.
     */
    private fun updatePriceLabels() {
        viewState.showPrices(
            lowPrices.currencySymbol,
            lowPrices.yearlyPrice,
            lowPrices.monthlyPrice,
            lowPrices.discountPercent
        )
        viewState.showTrialDays(14)
        viewState.showRefundDays(14)
    }

    fun noOp() {}

    /**
     * Looks for the first plan that is a ProPlan; with the stored order that is index 1. Before
     * any plans exist, nothing is scrolled.
     */
    fun scrollToProPlan() {
        presenterScope.launch {
            val plans = getPricesLiveData().value
            if (plans != null) {
                viewState.scrollToPlan(plans.indexOfFirst { it is ProPlan })
            }
        }
    }

    /**
     * Each card class gets its own message; null or any other PricingPlan falls to the default
     * message.
     */
    fun showPlanResult(plan: PricingPlan?) {
        presenterScope.launch {
            when (plan) {
                is StarterPlan -> viewState.showStarterMessage()
                is ProPlan -> viewState.showProMessage()
                is ProHighlightedPlan -> viewState.showHighlightedProMessage()
                is TeamPlan -> viewState.showTeamMessage()
                else -> viewState.showDefaultMessage()
            }
        }
    }

    /**
     * Each start gets a new random id for the tracking call; the id is not kept, so nothing later
     * in this class can match the purchase to it.
     */
    fun startYearlyPurchase() {
        presenterScope.launch {
            val purchaseId = UUID.randomUUID().toString()
            billingManager.trackYearlyPurchaseStarted(purchaseId, isTrialScreen)
            viewState.showPurchaseStarted()
        }
    }

    fun startMonthlyPurchase() {
        presenterScope.launch {
            val purchaseId = UUID.randomUUID().toString()
            billingManager.trackMonthlyPurchaseStarted(purchaseId, isTrialScreen)
            viewState.showPurchaseStarted()
        }
    }

    /**
     * Only shows the success dialog; the subscription check happens later in
     * onSubscriptionAcknowledged.
     */
    fun onPurchaseSuccess() {
        presenterScope.launch {
            viewState.showPurchaseSuccessDialog()
        }
    }

    /**
     * The result is trusted only if storage now reports a subscription; otherwise the view shows a
     * failure even though the purchase was acknowledged.
     */
    fun onSubscriptionAcknowledged(purchasedSubscription: AcknowledgeSubscriptionInfo) {
        presenterScope.launch {
            val isSubscribed = termiusStorage.hasSubscription()
            if (isSubscribed) {
                viewState.showPurchaseResult(purchasedSubscription)
            } else {
                viewState.showPurchaseFailed()
            }
        }
    }

    /**
     * An active pro user goes straight to the action screen. Otherwise the members warning depends
     * on the hasMembers flag of the expired screen type, not on the team member count. Any other
     * screen type, including on the trial screen, proceeds at once.
     */
    fun downgradeToProPlan() {
        presenterScope.launch {
            if (isProUser) {
                viewState.showAction(isTrialScreen, EndOfTeamTrialTargetAction.DowngradeToProPlan)
                return@launch
            }

            val type = expiredSubscriptionProvider.screenType()
            if (type is ExpiredSubscriptionScreenType.ExpiredProPaidAndTrialTeamOwner &&
                type.hasMembers
            ) {
                viewState.showMembersWarning(EndOfTeamTrialTargetAction.DowngradeToProPlan)
            } else {
                viewState.proceedWithAction(EndOfTeamTrialTargetAction.DowngradeToProPlan)
            }
        }
    }

    /**
     * On the trial screen this does nothing; on the expired screen it only hides the loading
     * state.
     */
    fun showPlanUnavailable() {
        presenterScope.launch {
            if (isTrialScreen) return@launch else viewState.hideLoading()
        }
    }
}
