/*
 * A screen that offers an annual or a monthly free trial. It works in a Moxy view–presenter split:
 * the presenter calls the view methods here, and the fragment does the UI and billing work through
 * billingInteractor, then reports each result back to the presenter. When the screen is shown, it
 * looks up purchase details for both trials and either hands them to the presenter or hides
 * loading. A purchase runs through purchase, then acknowledgePurchase on the presenter, then
 * onSubscriptionAcknowledged. The binding is usable only between onCreateView and onDestroyView,
 * and every presenter-facing callback runs its body inside launchOnLifecycle.
 */
package com.server.auditor.ssh.client.fragments

import android.content.Intent
import android.net.Uri
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.content.Context
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import databinding.IntroductoryOfferBinding
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.billing.BillingInteractor
import com.server.auditor.ssh.client.billing.BillingSubscriptionType
import com.server.auditor.ssh.client.billing.ProSubscriptionType
import com.server.auditor.ssh.client.billing.PurchaseRepository
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.contracts.IntroductoryOfferView
import com.server.auditor.ssh.client.presenters.IntroductoryOfferPresenter
import app.trialpromo.KeyValueStore
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.analytics.KeyActionsContract
import app.hostmenu.PopupWindowUtils
import app.hostmenu.SnackbarHelper
import app.hostmenu.SpannableUtils
import app.analytics.AvoAnalytics
import storage.KeyValueStorageAdapter
import app.di.ServiceLocator
import app.lannovio.CustomAlertDialogBuilder
import app.dialogs.DialogBuilder
import app.lifecycle.launch as launchOnLifecycle
import java.util.Calendar
import java.util.Locale

class IntroductoryOfferScreen : MvpAppCompatFragment(), IntroductoryOfferView {

    companion object {
        /**
         * Fixes the month name in showFirstChargeDate to English, whatever the device locale is.
         */
        private val englishLocale = Locale.ENGLISH
    }

    /**
     * Non-null only from onCreateView until onDestroyView clears it.
     */
    private var _binding: IntroductoryOfferBinding? = null

    /**
     * Throws IllegalStateException if read outside that window, for example from a callback that
     * arrives after the view is destroyed.
     */
    private val binding: IntroductoryOfferBinding
        get() = _binding ?: throw IllegalStateException()

    /**
     * Created through the moxyPresenter delegate, which ties the presenter to this fragment as its
     * view.
     */
    private val presenter: IntroductoryOfferPresenter by moxyPresenter { IntroductoryOfferPresenter() }

    private lateinit var onBackPressedCallback: OnBackPressedCallback
    /**
     * Built on first access with requireContext, so it must not be touched before attach.
     * hideProcessingDialog reads isShowing, so calling it also creates the dialog even if it was
     * never shown.
     */
    private val processingDialog: AlertDialog by lazy {
        CustomAlertDialogBuilder(requireContext())
            .setMessage(R.string.processing_your_purchase)
            .create()
    }

    /**
     * Built when the fragment is constructed, from ServiceLocator singletons. The storage adapter
     * and the KeyValueStore both wrap the same insensitive key-value repository.
     */
    private val billingInteractor = BillingInteractor(
        billingManager = ServiceLocator.getBillingManager(),
        purchaseRepository = PurchaseRepository(
            apiFactory = ServiceLocator.getCompactSyncApiClientFactory(),
            dispatcher = ServiceLocator.getIoDispatcher()
        ),
        storageRepository = KeyValueStorageAdapter(
            AppStorage.getInstance().insensitiveKeyValueRepository
        ),
        keyValueStore = KeyValueStore(
            AppStorage.getInstance().insensitiveKeyValueRepository
        ),
        avoAnalytics = AvoAnalytics.getInstance()
    )

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Bound to this fragment's lifecycle. A back press goes to presenter.onNoOp instead of the
        // default back navigation.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onNoOp()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onOfferSelected(selectedIntroductoryOffer: IntroductoryOfferPresenter.FreeTrial) {
        launchOnLifecycle {
            // The exhaustive when maps each FreeTrial subtype to its radio button id. A new
            // subtype will not compile until it is mapped here.
            val checkedRadioButtonId = when (selectedIntroductoryOffer) {
                is IntroductoryOfferPresenter.FreeTrial.AnnualFreeTrial ->
                    binding.annualOfferButton.id
                is IntroductoryOfferPresenter.FreeTrial.MonthlyFreeTrial ->
                    binding.monthlyOfferButton.id
            }
            // RadioGroup.check does nothing when the id is already checked. Clearing first makes
            // the checked-change listener fire again, so the trial date is reloaded even when the
            // same offer is reselected. The unchecked event that clearCheck sends is ignored by
            // the listeners.
            binding.offersRadioGroup.clearCheck()
            binding.offersRadioGroup.check(checkedRadioButtonId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root itself.
        _binding = IntroductoryOfferBinding.inflate(inflater, container, false)
        // Registered before the root is returned, so the listener is in place for the first insets
        // dispatch.
        setupInsets()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference; any later binding access throws.
        _binding = null
    }

    override fun onDetach() {
        // Removes the back callback so it does not outlive the attachment.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    /**
     * Called only from onScreenShown, so the buttons do nothing until the presenter reports the
     * screen as shown. Calling it again replaces the listeners rather than adding more.
     */
    private fun setupListeners() {
        binding.startTrialButton.setOnClickListener {
            presenter.showLoading()
        }
        binding.trialPlanButton.setOnClickListener {
            presenter.showTrialPlan()
        }
        // Only the checked transition asks the presenter for a date. Unchecking a button,
        // including through clearCheck, is ignored.
        binding.annualOfferButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                presenter.loadAnnualTrialDate()
            }
        }
        binding.monthlyOfferButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                presenter.loadMonthlyTrialDate()
            }
        }
    }

    override fun onScreenShown() {
        launchOnLifecycle {
            // The offer lookup runs first, then the title styling, then the listeners, all inside
            // one lifecycle-scoped block.
            checkIntroductoryOfferAvailability()
            applyTitleGradient()
            setupListeners()
        }
    }

    private fun checkIntroductoryOfferAvailability() {
        val annualOffer = billingInteractor.getPurchaseDetails(
            BillingSubscriptionType.Pro(ProSubscriptionType.AnnualFreeTrial)
        )
        val monthlyOffer = billingInteractor.getPurchaseDetails(
            BillingSubscriptionType.Pro(ProSubscriptionType.MonthlyFreeTrial)
        )
        // Both trials must have purchase details. If either one is missing, no offer is loaded and
        // only the loading state is hidden.
        if (annualOffer != null && monthlyOffer != null) {
            presenter.loadOfferDetails(annualOffer, monthlyOffer)
        } else {
            presenter.hideLoading()
        }
    }

    private fun openUrl(url: String) {
        val openLinkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // resolveActivity returns null when no installed app handles the URL. The dialog then
        // shows the raw URL so the user can still copy it.
        if (openLinkIntent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(openLinkIntent)
        } else {
            DialogBuilder(requireActivity())
                .setTitle(R.string.message_could_not_open_browser)
                .setMessage(url)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    private fun applyTitleGradient() {
        PopupWindowUtils.applyGradient(
            binding.title,
            ContextCompat.getColor(requireContext(), R.color.palette_blue),
            ContextCompat.getColor(requireContext(), R.color.palette_green)
        )
    }

    private fun setupInsets() {
        // Sets top padding to the status bar height and bottom padding to the navigation bar
        // height, and keeps left and right padding. It returns the insets unconsumed, so child
        // views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())

            view.setPadding(
                view.paddingLeft,
                statusBarInsets.top,
                view.paddingRight,
                navigationBarInsets.bottom
            )
            insets
        }
    }

    /** Shows a snackbar about unavailable billing services */
    override fun showServicesUnavailable() {
        launchOnLifecycle {
            SnackbarHelper.showSnackbar(
                requireContext(),
                requireView(),
                R.string.billing_services_unavailable_error_message,
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    /** Opens the support request page */
    override fun onContactSupport() {
        launchOnLifecycle {
            // This is the same openUrl path as any link, so a device without a browser gets the
            // fallback dialog.
            val supportUrl = getString(R.string.support_new_request_url)
            openUrl(supportUrl)
        }
    }

    /** Shows dialog about subscription not restored */
    override fun showSubscriptionNotRestoredDialog() {
        launchOnLifecycle {
            DialogBuilder(requireContext())
                .setTitle(R.string.subscription_not_restored_title)
                .setMessage(R.string.subscription_not_restored)
                .setPositiveButton(R.string.contact_us) { dialog, _ ->
                    presenter.showError()
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.close) { dialog, _ -> dialog.dismiss() }
                .show()
        }
    }

    override fun refreshOfferState() {
        launchOnLifecycle {
            // Only Restored leads to onTrialDismissed. Expired, Unavailable, NoSubscription and
            // Error all collapse into onOfferUnavailable.
            when (billingInteractor.restorePurchases()) {
                BillingInteractor.RestoreState.Restored -> presenter.onTrialDismissed()
                BillingInteractor.RestoreState.Expired,
                BillingInteractor.RestoreState.Unavailable,
                BillingInteractor.RestoreState.NoSubscription,
                BillingInteractor.RestoreState.Error -> {
                    presenter.onOfferUnavailable()
                }
            }
        }
    }

    override fun showAnnualOfferPrices(
        days: Int,
        pricePerYear: String,
        pricePerMonth: String
    ) {
        launchOnLifecycle {
            // For example, with days = 7 the first line is the free-days string formatted with 7,
            // followed by a newline and then the yearly price line. freeDaysText is passed as the
            // text to match, so the bold style targets that first line.
            val freeDaysText = getString(R.string.introductory_offer_free_days, days)
            val pricePerYearText = getString(
                R.string.annual_introductory_offer_price,
                pricePerYear,
                pricePerMonth
            )
            val sb = SpannableStringBuilder(freeDaysText)
                .append("\n")
                .append(pricePerYearText)
            binding.annualOfferButton.text =
                SpannableUtils.applySpanToMatches(sb, freeDaysText, StyleSpan(Typeface.BOLD))
        }
    }

    override fun showMonthlyOfferPrice(days: Int, price: String) {
        launchOnLifecycle {
            // Same two-line layout as the annual button, but with a single price argument.
            val freeDaysText = getString(R.string.introductory_offer_free_days, days)
            val pricePerMonthText = getString(R.string.monthly_introductory_offer_price, price)
            val sb = SpannableStringBuilder(freeDaysText)
                .append("\n")
                .append(pricePerMonthText)
            binding.monthlyOfferButton.text =
                SpannableUtils.applySpanToMatches(sb, freeDaysText, StyleSpan(Typeface.BOLD))
        }
    }

    override fun showFirstChargeDate(paymentChargeDate: Calendar) {
        launchOnLifecycle {
            // For example, a Calendar on 5 March gives day 5 and month "March", so "March 5" is
            // inserted into the first-charge string.
            val freeTrialExpirationDay = paymentChargeDate.get(Calendar.DAY_OF_MONTH)
            val freeTrialExpirationMonthInEnglish = paymentChargeDate
                .getDisplayName(Calendar.MONTH, Calendar.LONG, englishLocale)
            val freeTrialExpirationDate = "$freeTrialExpirationMonthInEnglish $freeTrialExpirationDay"
            binding.firstChargeDateText.text = getString(
                R.string.first_charge_will_be_due_on_date,
                freeTrialExpirationDate
            )
        }
    }

    override fun showPaymentChargeDate(paymentChargeDate: Calendar) {
        launchOnLifecycle {
            // Does not display the date here. The date is wrapped in
            // IntroductoryOfferGranted.Purchased and passed to the purchase success destination.
            findNavController().navigate(
                IntroductoryOfferScreenDirections.actionToPurchaseSuccess(
                    IntroductoryOfferGranted.Purchased(paymentChargeDate)
                )
            )
        }
    }

    override fun openSurvey(showBeforeSurvey: Boolean) {
        launchOnLifecycle {
            findNavController().navigate(
                IntroductoryOfferScreenDirections.actionToSurveyScreen(showBeforeSurvey)
            )
        }
    }

    override fun onPurchaseRequested(subscriptionType: BillingSubscriptionType.Pro) {
        launchOnLifecycle {
            // If a subscription is already restored, the billing flow is skipped and the result is
            // reported as a success.
            if (billingInteractor.isSubscriptionRestored()) {
                presenter.onPurchaseSuccess()
                return@launchOnLifecycle
            }

            // Success sends the purchase info to be acknowledged. AlreadyOwned counts as success.
            // OfferAvailable asks the presenter to show the intro offer. Dismissed and Cancelled
            // leave the screen as it is.
            when (
                val purchaseResult = billingInteractor.purchase(
                    requireActivity(),
                    subscriptionType,
                    KeyActionsContract.Source.INTRODUCTORY_OFFER_SCREEN
                )
            ) {
                is BillingInteractor.PurchaseResult.Success -> {
                    presenter.acknowledgePurchase(purchaseResult.info)
                }

                BillingInteractor.PurchaseResult.AlreadyOwned -> {
                    presenter.onPurchaseSuccess()
                }

                BillingInteractor.PurchaseResult.OfferAvailable -> {
                    presenter.showIntroOffer()
                }

                BillingInteractor.PurchaseResult.Dismissed,
                BillingInteractor.PurchaseResult.Cancelled -> Unit
            }
        }
    }

    override fun showProcessingDialog() {
        launchOnLifecycle {
            // The guard keeps repeated calls from showing the same dialog twice.
            if (!processingDialog.isShowing) {
                processingDialog.show()
            }
        }
    }

    override fun hideProcessingDialog() {
        launchOnLifecycle {
            if (processingDialog.isShowing) {
                // Uses hide rather than dismiss, so the single lazily created instance can be
                // shown again by showProcessingDialog.
                processingDialog.hide()
            }
        }
    }

    /** The subscription is already owned: the offer flow ends as after a purchase. */
    override fun closeFlow() {
        launchOnLifecycle {
            requireActivity().apply {
                // The host activity gets RESULT_OK before it finishes, the same outcome as a
                // completed purchase.
                setResult(android.app.Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onSubscriptionAcknowledged(purchasedSubscription: AcknowledgeSubscriptionInfo) {
        launchOnLifecycle {
            // A true result goes to onTrialActivated. A false result goes to onTrialRestored
            // instead of being reported as an error.
            val isAcknowledged = billingInteractor.acknowledgeSubscription(purchasedSubscription)
            if (isAcknowledged) {
                presenter.onTrialActivated()
            } else {
                presenter.onTrialRestored()
            }
        }
    }
}
