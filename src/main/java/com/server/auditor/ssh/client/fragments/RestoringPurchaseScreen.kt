/*
 * Fragment for a purchase-restore screen: it runs the restore and shows progress, while a Moxy
 * presenter decides what happens next by calling the view methods here. The presenter's calls
 * drive the flow. startRestore hooks the progress callback and the retry listener.
 * observePurchaseState runs the restore and passes its outcome back to the presenter.
 * completeProgress pushes the bar to 1, and onProgressChanged then hands control back through
 * startDelayedViewJob. The binding exists only between onCreateView and onDestroyView, so view
 * work must fall inside that window.
 */
package com.server.auditor.ssh.client.fragments

import storage.KeyValueStorageAdapter
import app.analytics.AvoAnalytics
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.billing.BillingInteractor
import com.server.auditor.ssh.client.billing.PurchaseRepository
import com.server.auditor.ssh.client.contracts.account.RestoringPurchaseView
import com.server.auditor.ssh.client.presenters.account.RestoringPurchasePresenter
import app.databinding.RestoringPurchaseBinding
import app.di.ServiceLocator
import insets.InsetsPadding
import app.trialpromo.KeyValueStore
import coroutines.FragmentCoroutineLauncher
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.navigation.RestoringPurchaseDirections

class RestoringPurchaseScreen : MvpAppCompatFragment(), RestoringPurchaseView {

    /**
     * Built on first access through createPresenter.
     */
    private val presenter by moxyPresenter { createPresenter() }

    private var _binding: RestoringPurchaseBinding? = null
    /**
     * Throws if touched before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding ?: throw IllegalStateException()

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Built when the fragment is constructed. Both storage wrappers share the same insensitive
     * key-value repository.
     */
    private val purchaseRestorer = BillingInteractor(
        ServiceLocator.getBillingManager(),
        PurchaseRepository(
            ServiceLocator.getCompactSyncApiClientFactory(),
            ServiceLocator.getIoDispatcher()
        ),
        KeyValueStorageAdapter(AppStorage.getInstance().insensitiveKeyValueRepository),
        KeyValueStore(AppStorage.getInstance().insensitiveKeyValueRepository),
        AvoAnalytics.getInstance()
    )

    private fun applyWindowInsets() {
        // Hands root inset handling to InsetsPadding, configured with system-bar and IME type
        // masks.
        ViewCompat.setOnApplyWindowInsetsListener(
            binding.root,
            InsetsPadding(
                typeMask = WindowInsetsCompat.Type.systemBars(),
                imeTypeMask = WindowInsetsCompat.Type.ime()
            )
        )
    }

    /**
     * The progress callback is installed here, so a later completeProgress can reach
     * onProgressChanged.
     */
    override fun startRestore() {
        FragmentCoroutineLauncher.launch(this) {
            setProgressCallback()
            observeRetryResult()
        }
    }

    override fun observePurchaseState() {
        FragmentCoroutineLauncher.launch(this) {
            // A Restored result starts startShowErrorJob on the presenter; every other state
            // starts startNotifyJob.
            when (purchaseRestorer.restorePurchases()) {
                BillingInteractor.RestoreState.Restored -> presenter.startShowErrorJob()
                BillingInteractor.RestoreState.Expired,
                BillingInteractor.RestoreState.NoSubscription,
                BillingInteractor.RestoreState.Unavailable,
                BillingInteractor.RestoreState.Error -> presenter.startNotifyJob()
            }
        }
    }

    override fun navigateToEndOfTrial() {
        FragmentCoroutineLauncher.launch(this) {
            findNavController().navigate(RestoringPurchaseDirections.actionRestoringPurchaseToEndOfTrialOops())
        }
    }

    override fun navigateToSubscription() {
        FragmentCoroutineLauncher.launch(this) {
            findNavController().navigate(RestoringPurchaseDirections.actionRestoringPurchaseToThanksForPurchase())
        }
    }

    override fun completeProgress() {
        FragmentCoroutineLauncher.launch(this) {
            // A value of exactly 1.0f is the one that onProgressChanged reacts to.
            binding.progressView.setProgress(1.0f)
        }
    }

    private fun registerRetryListener() {
        // Listens on the current entry's saved state, where another destination can leave a retry
        // result. If there is no current entry, nothing is registered. The observation ends with
        // the view lifecycle.
        findNavController().currentBackStackEntry?.let { entry ->
            entry.savedStateHandle.getLiveData<Any>("retryLastRequestResultKey").observe(viewLifecycleOwner) {
                onRetryResult(entry, it)
            }
        }
    }

    private fun onRetryResult(entry: NavBackStackEntry, it: Any) {
        presenter.restartRestoreJob()
        // Dropping the key means a later getLiveData for it starts empty, so a recreated view does
        // not restart the restore again for the same result.
        entry.savedStateHandle.remove<Any>("retryLastRequestResultKey")
    }

    private fun observeRetryResult() {
        registerRetryListener()
    }

    private fun setProgressCallback() {
        binding.progressView.setCallback(::onProgressChanged)
    }

    // Once the progress has run to the end, stop listening and let the presenter continue.
    private fun onProgressChanged(value: Float) {
        // This is an exact float comparison, so only a value of precisely 1f, as completeProgress
        // sets, passes.
        if (value == 1f) {
            // The callback is cleared first, so a repeated 1f report cannot start the delayed job
            // twice.
            binding.progressView.setCallback(null)
            presenter.startDelayedViewJob()
        }
    }

    private fun onBackPressed(callback: OnBackPressedCallback) {
        // The enabled callback consumes the back press, so the fragment is not popped. The skip is
        // only reported to the presenter.
        presenter.onRestoreSkipped()
    }

    private fun createPresenter() = RestoringPurchasePresenter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is scoped to this fragment's lifecycle and is also removed explicitly in
        // onDetach.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            onBackPressed(this)
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = RestoringPurchaseBinding.inflate(inflater, container, false)
        applyWindowInsets()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references; after this, any access to binding throws.
        _binding = null
    }

    override fun onDetach() {
        onBackPressedCallback.remove()
        super.onDetach()
    }

    companion object
}
