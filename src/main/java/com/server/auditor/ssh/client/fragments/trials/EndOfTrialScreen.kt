/*
 * The presenter drives this plans screen by calling the view methods below, and each of them
 * changes views inside ui. Store prices are fetched through BillingInteractor on each onStart and
 * handed to the presenter, whose prices LiveData then redraws the plan list in showPlans. The
 * chosen Pro period is held in selectedPlan. It is set by showYearlyPlanActive and
 * showMonthlyPlanActive, and read both by the purchase button and by showPurchaseStarted.
 * showPurchaseStarted runs the store purchase and reports its result back to the presenter. Team
 * trial steps leave the screen through navigation actions that carry the chosen target action.
 */
package com.server.auditor.ssh.client.fragments.trials

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract
import app.di.ServiceLocator
import app.lifecycle.launch as launchOnLifecycle
import app.trialpromo.KeyValueStore
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.billing.BillingInteractor
import com.server.auditor.ssh.client.billing.BillingSubscriptionType
import com.server.auditor.ssh.client.billing.ProSubscriptionType
import com.server.auditor.ssh.client.billing.PurchaseRepository
import com.server.auditor.ssh.client.contracts.trials.EndOfTrialScreenView
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import com.server.auditor.ssh.client.models.SubscriptionPeriod
import com.server.auditor.ssh.client.presenters.trials.EndOfTrialScreenPresenter
import databinding.EndOfTrialScreenBinding
import kotlinx.coroutines.CoroutineScope
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import plans.PricingPlan
import plans.ProHighlightedPlan
import plans.ProPlan
import plans.StarterPlan
import plans.TeamPlan
import storage.KeyValueStorageAdapter

/**
 * The plans screen shown when a plan or trial ends (or when the user asks to try Premium): what
 * ended, the plans with their prices, and the Pro purchase through the store.
 */
class EndOfTrialScreen : MvpAppCompatFragment(), EndOfTrialScreenView {

    /**
     * Each value names one string resource; setTitle joins the chosen ones with line breaks.
     */
    enum class Title { Trial, Pro, Subtitle }

    /**
     * Mapped one to one onto feature strings in setFeatures.
     */
    enum class Feature { Trial, Basic, Standard, ProPlan, Business, ProTeamTrial }

    /**
     * setPlans only checks whether any value other than Empty was passed.
     */
    enum class Plans { Trial, Pro, Business, Empty }

    /**
     * In setButtons, each listed value shows its button and each missing one hides it.
     */
    enum class Buttons { Trial, Close, Continue }

    /**
     * Exists only between onCreateView and onDestroyView.
     */
    private var _binding: EndOfTrialScreenBinding? = null

    /**
     * Throws IllegalStateException when the view is gone. It is internal, so code elsewhere in the
     * module can reach the views.
     */
    internal val binding: EndOfTrialScreenBinding
        get() = _binding ?: throw IllegalStateException()

    private val presenter by moxyPresenter {
        // isTrialScreen is false when the screen was opened without arguments or without that key.
        EndOfTrialScreenPresenter(
            isTrialScreen = arguments?.getBoolean(ARG_IS_TRIAL_SCREEN) ?: false,
            avoChoosePlanSource = KeyActionsContract.EndOfTrialReason.TRY_PREMIUM_SCREEN
        )
    }

    /**
     * Created with the fragment instance from ServiceLocator and AppStorage. The storage adapter
     * and the KeyValueStore both wrap the same insensitive key-value repository.
     */
    private val billingInteractor = BillingInteractor(
        billingManager = ServiceLocator.getBillingManager(),
        purchaseRepository = PurchaseRepository(
            apiFactory = ServiceLocator.getCompactSyncApiClientFactory(),
            dispatcher = ServiceLocator.getIoDispatcher()
        ),
        storageRepository = KeyValueStorageAdapter(AppStorage.getInstance().insensitiveKeyValueRepository),
        keyValueStore = KeyValueStore(AppStorage.getInstance().insensitiveKeyValueRepository),
        avoAnalytics = AvoAnalytics.getInstance()
    )

    /** The Pro plan the purchase button buys. */
    private var selectedPlan = ProSubscriptionType.Annual

    /** Runs on the main thread once the screen is at least started. */
    private fun ui(block: suspend CoroutineScope.() -> Unit) {
        launchOnLifecycle(block)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = EndOfTrialScreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.yearlyPlanButton.setOnClickListener { presenter.updateTeamStatus() }
        binding.monthlyPlanButton.setOnClickListener { presenter.updateProStatus() }
        // The period comes from selectedPlan: it stays Annual until showMonthlyPlanActive switches
        // it.
        binding.trialButton.setOnClickListener {
            if (selectedPlan == ProSubscriptionType.Annual) presenter.startYearlyPurchase() else presenter.startMonthlyPurchase()
        }
        // Continue and Close both finish the activity.
        binding.endOfTrialContinueButton.setOnClickListener { requireActivity().finish() }
        binding.closeButton.setOnClickListener { requireActivity().finish() }
        binding.teamTrialButton.setOnClickListener {
            findNavController().navigate(R.id.action_endOfTrialScreen_to_endOfTrialCreateTeamTrialProgressScreen, args.S3TreeNode().toBundle())
        }
        binding.teamTrialExtensionButton.setOnClickListener {
            findNavController().navigate(R.id.action_endOfTrialScreen_to_teamTrialRequestExtensionScreen)
        }
        binding.teamDowngradeButton.setOnClickListener { presenter.checkDowngradeState() }
        // Observed with viewLifecycleOwner so updates stop once the binding is cleared. A
        // recreated view gets the latest list again, because LiveData redelivers its current value
        // to a new observer.
        presenter.getPricesLiveData().observe(viewLifecycleOwner, ::showPlans)
        presenter.showUsername()
    }

    /** After the presenter has laid out the plans (it attaches in onStart), so their loading ends. */
    override fun onStart() {
        super.onStart()
        // Runs on every start, so the offers are asked for again each time the screen comes back.
        loadStoreOffers()
    }

    /** The store's Pro offers replace the default prices; without them the plans keep those. */
    private fun loadStoreOffers() {
        val annual = billingInteractor.getPurchaseDetails(BillingSubscriptionType.Pro(ProSubscriptionType.Annual))
        val monthly = billingInteractor.getPurchaseDetails(BillingSubscriptionType.Pro(ProSubscriptionType.Monthly))
        // Both offers are needed. If the annual offer is present but the monthly one is null, the
        // screen marks the plans unavailable and shows the trial info instead of store prices.
        if (annual != null && monthly != null) {
            presenter.buildGooglePlans(annual, monthly)
            presenter.showPlanLoading()
        } else {
            presenter.showPlanUnavailable()
            presenter.showTrialInfo()
        }
    }

    private fun showPlans(plans: List<PricingPlan>) {
        // Cleared first so each emission replaces the list instead of appending to it.
        binding.plansList.removeAllViews()
        plans.forEach { plan ->
            binding.plansList.addView(TextView(requireContext()).apply {
                // Used as an expression, this when must cover every PricingPlan type; ProPlan and
                // ProHighlightedPlan share the same text.
                text = when (plan) {
                    is StarterPlan -> getString(R.string.end_of_trial_starter_plan)
                    is ProPlan -> getString(R.string.end_of_trial_pro_plan, plan.currencySymbol, plan.price)
                    is ProHighlightedPlan -> getString(R.string.end_of_trial_pro_plan, plan.currencySymbol, plan.price)
                    is TeamPlan -> getString(R.string.end_of_trial_team_plan, plan.currencySymbol, plan.price)
                }
                // A tap hands that plan to the presenter.
                setOnClickListener { presenter.showPlanResult(plan) }
            })
        }
    }

    private fun showLoadingState(isLoading: Boolean) = ui {
        // Spinner and content are exclusive: true shows the spinner and hides the content, and
        // false does the reverse.
        binding.loadingProgress.isVisible = isLoading
        binding.content.isVisible = !isLoading
    }

    /**
     * Four view callbacks collapse onto two states: both show calls mean loading, while
     * hideLoading and showContent mean content.
     */
    override fun showInitialLoading() = showLoadingState(true)

    override fun showLoading() = showLoadingState(true)

    override fun hideLoading() = showLoadingState(false)

    override fun showContent() = showLoadingState(false)

    /**
     * Null or empty text hides the view, so passing null clears and hides it in one step.
     */
    private fun setText(view: TextView, text: CharSequence?) = ui {
        view.text = text
        view.isVisible = !text.isNullOrEmpty()
    }

    override fun showExpiredDefault() = setText(binding.headerText, getString(R.string.your_free_trial_has_expired_title))

    override fun showProPaidExpired() = setText(binding.headerText, getString(R.string.your_pro_plan_has_expired_title))

    override fun showProRenewal() = setText(binding.statusText, getString(R.string.end_of_trial_pro_renewal))

    override fun showProActive() = setText(binding.statusText, getString(R.string.end_of_trial_pro_active))

    override fun showProInactive() = setText(binding.statusText, getString(R.string.end_of_trial_pro_inactive))

    /**
     * Each title becomes its string, and the strings are joined with line breaks. setTitle(Trial,
     * Subtitle) gives two lines, while setTitle() gives an empty string, which hides the title.
     */
    override fun setTitle(vararg titles: Title) = setText(binding.endOfTrialTitle, titles.joinToString("\n") {
        getString(
            when (it) {
                Title.Trial -> R.string.end_of_trial_title_trial
                Title.Pro -> R.string.end_of_trial_title_pro
                Title.Subtitle -> R.string.end_of_trial_title_subtitle
            }
        )
    })

    /**
     * Built the same way as the title, so passing no features leaves an empty, hidden text.
     */
    override fun setFeatures(vararg features: Feature) = setText(binding.featuresText, features.joinToString("\n") {
        getString(
            when (it) {
                Feature.Trial -> R.string.end_of_trial_feature_trial
                Feature.Basic -> R.string.end_of_trial_feature_basic
                Feature.Standard -> R.string.end_of_trial_feature_standard
                Feature.ProPlan -> R.string.end_of_trial_feature_pro_plan
                Feature.Business -> R.string.end_of_trial_feature_business
                Feature.ProTeamTrial -> R.string.end_of_trial_feature_pro_team_trial
            }
        )
    })

    override fun setPlans(vararg plans: Plans) = ui {
        // Any value but Empty shows the list, the radio group and the price layout together.
        // setPlans(Empty), or passing no values, hides all three.
        val offersPlans = plans.any { it != Plans.Empty }
        binding.plansList.isVisible = offersPlans
        binding.plansGroup.isVisible = offersPlans
        binding.priceLayout.root.isVisible = offersPlans
    }

    override fun setButtons(vararg buttons: Buttons) = ui {
        // A button shows only if it is listed: setButtons(Close) shows the close button and hides
        // the trial and continue buttons.
        binding.trialButton.isVisible = Buttons.Trial in buttons
        binding.closeButton.isVisible = Buttons.Close in buttons
        binding.endOfTrialContinueButton.isVisible = Buttons.Continue in buttons
    }

    override fun showPlanInfo() = setText(binding.infoText, getString(R.string.end_of_trial_plan_info))

    override fun showBusinessInfo() = setText(binding.infoText, getString(R.string.end_of_trial_business_info))

    /**
     * The plan name is read from AppStorage at call time.
     */
    override fun showPaidUser() =
        setText(binding.trialText, getString(R.string.end_of_trial_paid_user, AppStorage.getInstance().planName))

    /**
     * The period and this screen are handed to TrialTextUpdate, built inside ui like the two
     * callbacks below.
     */
    override fun showProTrialPeriod(period: SubscriptionPeriod?) = ui { TrialTextUpdate(period, this@EndOfTrialScreen) }

    override fun showTeamTrialPeriod(period: SubscriptionPeriod?) = ui { TeamTrialTextUpdate(period, this@EndOfTrialScreen) }

    override fun showSubscriptionPeriod(period: SubscriptionPeriod?) = ui { StarterPlanSwitchDialog(period, this@EndOfTrialScreen) }

    override fun setTrialBannerVisible(isVisible: Boolean) = ui { binding.trialBanner.isVisible = isVisible }

    override fun scrollToPlan(index: Int) = ui {
        // Only the child at index is marked selected and all others are cleared; an index outside
        // 0 until childCount clears them all.
        for (i in 0 until binding.plansList.childCount) binding.plansList.getChildAt(i).isSelected = i == index
    }

    override fun showPrices(currencySymbol: String, yearlyPrice: String, monthlyPrice: String, discountPercent: Int) =
        ui { PriceLabelsUpdate(currencySymbol, yearlyPrice, monthlyPrice, this@EndOfTrialScreen, discountPercent) }

    override fun showTrialDays(days: Int) = setText(binding.trialBanner, getString(R.string.end_of_trial_trial_days, days))

    override fun showRefundDays(days: Int) = setText(binding.infoText, getString(R.string.end_of_trial_refund_days, days))

    override fun showYearlyPlanActive() = ui {
        // selectedPlan and the checked radio button are set together, so the purchase uses the
        // period the user sees.
        selectedPlan = ProSubscriptionType.Annual
        binding.plansGroup.check(binding.yearlyPlanButton.id)
    }

    override fun showMonthlyPlanActive() = ui {
        selectedPlan = ProSubscriptionType.Monthly
        binding.plansGroup.check(binding.monthlyPlanButton.id)
    }

    /**
     * A null username leaves null text, which hides userText.
     */
    private fun showUser(username: String?) =
        setText(binding.userText, username?.let { getString(R.string.end_of_trial_signed_in_as, it) })

    /**
     * These three view callbacks share the same signed-in line.
     */
    override fun showUsername(username: String?) = showUser(username)

    override fun showTrialUser(username: String?) = showUser(username)

    override fun showOfferUser(username: String?) = showUser(username)

    override fun showStarterMessage() = setText(binding.messageText, getString(R.string.end_of_trial_starter_message))

    override fun showProMessage() = setText(binding.messageText, getString(R.string.end_of_trial_pro_message))

    override fun showHighlightedProMessage() = setText(binding.messageText, getString(R.string.end_of_trial_highlighted_pro_message))

    /**
     * The team trial button is shown in a separate ui block from the message.
     */
    override fun showTeamMessage() = setText(binding.messageText, getString(R.string.end_of_trial_team_message))
        .also { ui { binding.teamTrialButton.isVisible = true } }

    /**
     * Nothing on this screen hides these two buttons again.
     */
    override fun showTeamTrialOwnerActions() = ui {
        binding.teamTrialExtensionButton.isVisible = true
        binding.teamDowngradeButton.isVisible = true
    }

    override fun showDefaultMessage() = setText(binding.messageText, getString(R.string.end_of_trial_default_message))

    override fun showAction(isTrialScreen: Boolean, action: EndOfTeamTrialTargetAction) =
        ui { NavigateToConfirmation(action, this@EndOfTrialScreen) }

    override fun showMembersWarning(action: EndOfTeamTrialTargetAction) = ui {
        // Continue runs proceedWithAction with the same action; Back to plans has no listener and
        // only dismisses the dialog.
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(R.string.end_of_trial_members_warning)
            .setPositiveButton(R.string.billing_continue) { _, _ -> proceedWithAction(action) }
            .setNegativeButton(R.string.back_to_plans, null)
            .show()
    }

    override fun proceedWithAction(action: EndOfTeamTrialTargetAction) = ui { NavigateToProgress(action, this@EndOfTrialScreen) }

    /** Buys the chosen Pro plan from the store. */
    override fun showPurchaseStarted() = ui {
        // The purchase runs inside the ui coroutine. Success passes the store info on for
        // acknowledgement, while AlreadyOwned goes to onPurchaseSuccess instead.
        when (
            val result = billingInteractor.purchase(
                requireActivity(),
                BillingSubscriptionType.Pro(selectedPlan),
                KeyActionsContract.Source.INTRODUCTORY_OFFER_SCREEN
            )
        ) {
            is BillingInteractor.PurchaseResult.Success -> presenter.onSubscriptionAcknowledged(result.info)
            BillingInteractor.PurchaseResult.AlreadyOwned -> presenter.onPurchaseSuccess()
            // Nothing was bought: the plans stay as they are.
            BillingInteractor.PurchaseResult.OfferAvailable,
            BillingInteractor.PurchaseResult.Dismissed,
            BillingInteractor.PurchaseResult.Cancelled -> Unit
        }
    }

    /** The store account already owns the plan: the purchase is restored to the account. */
    override fun showPurchaseSuccessDialog() = ui {
        findNavController().navigate(EndOfTrialScreenDirections.toRestore())
    }

    override fun showPurchaseResult(purchasedSubscription: AcknowledgeSubscriptionInfo) =
        ui { NavigateToPurchase(purchasedSubscription, this@EndOfTrialScreen) }

    /**
     * Uses messageText, so the failure replaces whatever message was shown.
     */
    override fun showPurchaseFailed() = setText(binding.messageText, getString(R.string.end_of_trial_purchase_failed))

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views, since the fragment can outlive its view.
        _binding = null
    }

    companion object {
        /**
         * Read when the presenter is created.
         */
        const val ARG_IS_TRIAL_SCREEN = "isTrialScreen"
    }
}
