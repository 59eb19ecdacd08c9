/*
 * Shows a progress screen while a purchased subscription is acknowledged, with a Moxy presenter
 * driving it through the view callbacks. The presenter calls initView, which hooks the progress
 * listener and starts watching the back stack for a retry request. acknowledgeSubscription runs
 * the billing interactor in a coroutine and reports success or error back to the presenter.
 * Setting progress to 1 fires the listener, which asks the presenter for its delayed message. The
 * presenter then navigates to the thanks or error screen. The binding is usable only between
 * onCreateView and onDestroyView.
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
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.billing.BillingInteractor
import com.server.auditor.ssh.client.billing.PurchaseRepository
import com.server.auditor.ssh.client.contracts.account.SubscriptionAcknowledgeView
import com.server.auditor.ssh.client.presenters.account.ProcessingPurchasePresenter
import app.di.ServiceLocator
import databinding.FragmentProcessingPurchaseBinding
import navigation.ProcessingPurchaseArgs
import app.navigation.ProcessingPurchaseDirections
import insets.InsetsPadding
import storage.KeyValueStorageAdapter
import app.trialpromo.KeyValueStore as TrialPromoShowedInteractor
import app.analytics.AvoAnalytics
import app.lifecycle.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class ProcessingPurchaseScreen : MvpAppCompatFragment(), SubscriptionAcknowledgeView {

    /**
     * Set in onCreateView and cleared in onDestroyView; read it through requireBinding.
     */
    private var binding: FragmentProcessingPurchaseBinding? = null

    private val args by navArgs<ProcessingPurchaseArgs>()

    /**
     * The presenter is created from the purchase info passed in the navigation arguments.
     */
    private val presenter by moxyPresenter {
        ProcessingPurchasePresenter(args.purchasedSubscriptionInfo)
    }

    /**
     * Built when the fragment is constructed; both key-value adapters wrap the same insensitive
     * repository from AppStorage.
     */
    private val purchaseInteractor: BillingInteractor = BillingInteractor(
        ServiceLocator.billingManager,
        PurchaseRepository(
            ServiceLocator.compactSyncApiClientFactory,
            ServiceLocator.ioDispatcher
        ),
        KeyValueStorageAdapter(AppStorage.getInstance().insensitiveKeyValueRepository),
        TrialPromoShowedInteractor(AppStorage.getInstance().insensitiveKeyValueRepository),
        AvoAnalytics.getInstance()
    )

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    // Retries the last request whenever the result key is set on the current back stack entry.
    private fun startRetryObserving() {
        val navController = findNavController()
        // Without a current back stack entry no observer is registered, so a retry result is never
        // picked up.
        val navBackStackEntry = navController.currentBackStackEntry ?: return
        val nextDestinationIdLiveData = navBackStackEntry
            .savedStateHandle
            .getLiveData<Any?>(RETRY_LAST_REQUEST_RESULT_KEY)

        // The observer is bound to the view lifecycle, so it goes away when the view is destroyed
        // and must be registered again for each new view.
        nextDestinationIdLiveData.observe(viewLifecycleOwner) {
            presenter.resendPurchaseInfo()

            // Clearing the stored result means a result is taken from this entry's saved state
            // once and not read again.
            navBackStackEntry.savedStateHandle.remove<Any>(RETRY_LAST_REQUEST_RESULT_KEY)
        }
    }

    private fun bindProgressCallback() {
        requireBinding().progressView.setCallback(::onProgressChanged)
    }

    private fun onProgressChanged(progress: Float) {
        // An exact comparison, so the presenter is notified only when progress is set to 1, as
        // completeProgressView does.
        if (progress == 1f) {
            // Detaching first keeps later progress updates from asking for the delayed message a
            // second time.
            requireBinding().progressView.setCallback(null)
            presenter.showDelayedMessage()
        }
    }

    /**
     * Because the enabled callback consumes system back, the screen is not popped here; the
     * presenter is reset instead.
     */
    private fun onBackPressed(callback: OnBackPressedCallback) {
        presenter.reset()
    }

    override fun acknowledgeSubscription(purchasedSubscriptionInfo: AcknowledgeSubscriptionInfo) {
        launch {
            // The boolean outcome selects which presenter method handles the result.
            val isSuccess = purchaseInteractor.acknowledgeSubscription(purchasedSubscriptionInfo)

            if (isSuccess) {
                presenter.showPurchaseSuccess()
            } else {
                presenter.showPurchaseError()
            }
        }
    }

    override fun navigateToErrorScreen() {
        launch {
            val action = ProcessingPurchaseDirections.actionProcessingPurchaseToEndOfTrialOops()
            findNavController().navigate(action)
        }
    }

    override fun navigateToThanksForPurchaseScreen() {
        launch {
            val action = ProcessingPurchaseDirections.actionProcessingPurchaseToThanksForPurchase()
            findNavController().navigate(action)
        }
    }

    override fun completeProgressView() {
        launch {
            requireBinding().progressView.setProgress(1f)
        }
    }

    override fun initView() {
        launch {
            bindProgressCallback()
            onRetryCheck()
        }
    }

    private fun onRetryCheck() {
        startRetryObserving()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The callback is registered with this fragment as its lifecycle owner and is removed
        // explicitly in onDetach.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(
            this,
            onBackPressed = ::onBackPressed
        )
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The layout is inflated without attaching it to the container; the fragment manager adds
        // the returned root itself.
        binding = FragmentProcessingPurchaseBinding.inflate(inflater, container, false)
        applyWindowInsets()
        return requireBinding().root
    }

    override fun onDetach() {
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun applyWindowInsets() {
        // Applies padding for system bar insets on the root while ignoring display cutout insets.
        val listener = InsetsPadding(
            typeMask = WindowInsetsCompat.Type.systemBars(),
            ignoreTypes = WindowInsetsCompat.Type.displayCutout()
        )
        ViewCompat.setOnApplyWindowInsetsListener(requireBinding().root, listener)
    }

    private fun requireBinding(): FragmentProcessingPurchaseBinding {
        // Throws when called before onCreateView or after onDestroyView.
        return binding ?: throw IllegalStateException()
    }

    companion object {
        /**
         * A screen must store a result under this key on this entry's saved state for the last
         * request to be resent.
         */
        private const val RETRY_LAST_REQUEST_RESULT_KEY = "retryLastRequestResultKey"
    }
}
