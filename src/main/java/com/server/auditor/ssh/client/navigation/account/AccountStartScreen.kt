/*
 * Displays the signed-in account screen as a Moxy view. The fragment sends every click, toggle,
 * back press and activity result to AccountStartScreenPresenter, and the presenter drives the
 * screen back through the SubscriptionAccountView callbacks implemented here. Almost every
 * callback does its UI work inside a FragmentCoroutineLauncher block and reaches views only
 * through getBindingOrThrow, so it must run while a view exists, between onCreateView and
 * onDestroyView. Each subscription callback rebuilds the subscription block, and the proEnabled
 * flag these callbacks set controls the sync switch. Sub-flows for two-factor, password, email and
 * logout start through launchers registered at construction, and their results return to the
 * presenter.
 */
package com.server.auditor.ssh.client.navigation.account

import app.analytics.AvoAnalytics
import app.analytics.AvoEvents
import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.billing.BillingInteractor
import com.server.auditor.ssh.client.billing.PurchaseRepository
import com.server.auditor.ssh.client.contracts.account.SubscriptionAccountView
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.models.SubscriptionPeriod
import com.server.auditor.ssh.client.models.daysLeft
import com.server.auditor.ssh.client.models.hoursLeft
import com.server.auditor.ssh.client.models.minutesLeft
import com.server.auditor.ssh.client.navigation.EndOfTrialActivity
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthArgs
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
import com.server.auditor.ssh.client.presenters.account.AccountStartScreenPresenter
import com.server.auditor.ssh.client.widget.TeamOnlineWidget
import coroutines.FragmentCoroutineLauncher
import databinding.AccountStartBinding
import storage.KeyValueStorageAdapter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.LoginActivityArgs
import app.di.ServiceContainer
import app.di.ServiceLocator
import app.trialpromo.KeyValueStore as TrialPromoShowedInteractor
import app.hostmenu.SnackbarHelper
import app.hostmenu.ThemeUtils

/**
 * Implements AccountView.Listener because the AccountView created in setupToolbar receives this
 * fragment as its listener.
 */
class AccountStartScreen : MvpAppCompatFragment(),
    SubscriptionAccountView,
    AccountView.Listener {

    companion object

    /**
     * Holds the view binding only while the view exists; onDestroyView sets it to null so the
     * fragment does not keep a destroyed view tree.
     */
    private var _binding: AccountStartBinding? = null
    /**
     * Assigned in onAttach and removed in onDetach; it is lateinit, so reading it before the first
     * attach throws.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Null until the block launched by setupToolbar runs. Every use goes through a safe call, so
     * callbacks that arrive earlier skip the AccountView update.
     */
    internal var accountView: AccountView? = null
    /**
     * Starts true and only setProEnabled changes it. When false, the sync switch cannot be turned
     * on, and the presenter is told that syncing needs Pro instead.
     */
    private var proEnabled = true

    /**
     * Built once per fragment instance from service-locator and app-storage singletons; both
     * key-value wrappers read the same insensitive repository. It is used only for the billing
     * availability check and the restore flow.
     */
    private val billingInteractor = BillingInteractor(
        ServiceLocator.getBillingManager(),
        PurchaseRepository(
            ServiceLocator.getSyncRestApiClientFactory(),
            ServiceLocator.getIoDispatcher()
        ),
        KeyValueStorageAdapter(AppStorage.getInstance().getInsensitiveKeyValueRepository()),
        TrialPromoShowedInteractor(AppStorage.getInstance().getInsensitiveKeyValueRepository()),
        AvoAnalytics.getInstance()
    )

    /**
     * Result launchers are property initializers because registerForActivityResult must be called
     * before the fragment is created; registering later throws. This launcher ignores the result
     * of the back-up and sync screen.
     */
    private var backUpAndSyncLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { }

    /**
     * Forwards the result code of the change-password flow started from hideDialogProgress.
     */
    private val changePasswordLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        presenter.onChangePasswordResult(result.resultCode)
    }

    /**
     * Forwards the result code of the change-email flow started from showSignOutDialog.
     */
    private val changeEmailLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        presenter.onChangeEmailResult(result.resultCode)
    }

    /**
     * Forwards the result code of the logout flow started from showRestore.
     */
    private val logoutLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        presenter.onLogoutResult(result.resultCode)
    }

    /**
     * Receives the result of both the enable and the disable two-factor flows started by
     * launchTwoFactorAction.
     */
    private val twoFactorLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        presenter.onTwoFactorResult(result.resultCode)
    }

    /**
     * Resolved on first use through requireContext, so the first read must happen while the
     * fragment is attached. The value then stays cached for the fragment's lifetime, including
     * across later views.
     */
    private val inactiveColor: Int by lazy {
        ThemeUtils.resolveThemeColor(requireContext(), R.attr.colorInactive)
    }

    /**
     * Text color that closeScreen gives back to the logout button after showOffer grayed it out.
     */
    private val redColor: Int by lazy {
        ContextCompat.getColor(requireContext(), R.color.palette_red_dark)
    }

    /**
     * Shown on the toolbar's right button while the sync rotation runs; threeDotsIcon replaces it
     * when the rotation stops.
     */
    private val syncIcon: Drawable? by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_sync)
    }

    private val threeDotsIcon: Drawable? by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_three_dots)
    }

    /**
     * Fallback subscription title that the show callbacks use whenever their text argument is
     * null.
     */
    private val profileSubtitle: String by lazy {
        getString(R.string.account_profile_subtitle)
    }

    /**
     * The animator is built on first use from the toolbar button of the current binding. Each
     * start points it at the button of the current binding, so a recreated view is animated.
     */
    private val rotationAnimator: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(getBindingOrThrow().toolbarLayout.actionBarCustomRightButton, "rotation", 0f, -360f)
    }

    /**
     * Moxy's delegate builds the presenter from this factory block, and the sync service helper is
     * fetched from the service container at that point.
     */
    internal val presenter by moxyPresenter {
        val syncServiceHelper = ServiceContainer.getInstance().getSyncServiceHelper()
        AccountStartScreenPresenter(syncServiceHelper)
    }

    /**
     * Throws when called before onCreateView or after onDestroyView, so a late UI callback fails
     * at once instead of writing to a stale view.
     */
    internal fun getBindingOrThrow(): AccountStartBinding {
        return _binding ?: throw IllegalStateException()
    }

    /**
     * Observes with viewLifecycleOwner, so the observer is removed when the view is destroyed and
     * may only be registered while a view exists. Each emitted user type goes straight back to the
     * presenter.
     */
    private fun observeUserTypeChanges() {
        presenter.getUserTypeLiveData().observe(viewLifecycleOwner) { userType ->
            presenter.onUserTypeChanged(userType)
        }
    }

    /**
     * Clicks on the sync row and changes of the switch both end in the check listener below, which
     * is the only place that reports a sync toggle to the presenter.
     */
    private fun setupSwitchAndButtons() {
        getBindingOrThrow().syncItem.setOnClickListener {
            onSwitchClick()
        }

        // With Pro disabled, turning the switch on is undone at once. Resetting it to false calls
        // this listener again with isChecked false, and that second call matches neither branch,
        // so the presenter receives only onSyncRequiresPro.
        getBindingOrThrow().syncSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (proEnabled) {
                presenter.onSyncToggled(isChecked)
            } else if (isChecked) {
                buttonView.isChecked = false
                presenter.onSyncRequiresPro()
            }
        }
    }

    /**
     * The action string goes both on the intent and into the generated argument bundle, and the
     * startDestination key is added after the bundle is built. The result returns through
     * twoFactorLauncher.
     */
    private fun launchTwoFactorAction(action: String) {
        FragmentCoroutineLauncher.launch(this) {
            val intent = Intent(context, RequireTwoFactorAuthActivity::class.java)
            intent.action = action
            val extras = RequireTwoFactorAuthArgs
                .Builder(action)
                .build()
                .toBundle()
            extras.putString("startDestination", "plainTwoFactorAuthDestination")
            intent.putExtras(extras)
            twoFactorLauncher.launch(intent)
        }
    }

    /**
     * Started with plain startActivity, so no result comes back to this screen; the builder
     * arguments are passed as they stand.
     */
    private fun startRegistration() {
        val intent = Intent(requireContext(), LoginActivity::class.java)
        intent.action = "registrationFlowAction"
        val extras =
            LoginActivityArgs.Builder(105, true, true)
                .setFlag(false)
                .build()
                .toBundle()
        intent.putExtras(extras)
        startActivity(intent)
    }

    /**
     * Flipping isChecked fires the switch listener, which then reports the new state to the
     * presenter. Without Pro the switch is left alone.
     */
    private fun onSwitchClick() {
        if (proEnabled) {
            getBindingOrThrow().syncSwitch.isChecked = !getBindingOrThrow().syncSwitch.isChecked
        } else {
            presenter.onSyncRequiresPro()
        }
    }

    /**
     * A null, empty or whitespace-only email selects the format without the email. For example "
     * " is blank and takes the else branch.
     */
    private fun buildBillingAddress(email: String?): String {
        val baseUrl = "https://account.example/"
        return if (email != null && !email.isBlank()) {
            getString(R.string.billing_address_with_email, baseUrl, email)
        } else {
            getString(R.string.billing_address_no_email, baseUrl)
        }
    }

    /**
     * Trimming removes whitespace around the formatted string, so the whitespace left around an
     * empty suffix outside a trial does not reach the label.
     */
    private fun formatTimeLeft(count: Int, unitLabel: String, inTrial: Boolean): String {
        val suffix = if (inTrial) {
            getString(R.string.in_trial_suffix)
        } else {
            ""
        }
        val text = getString(R.string.subscription_time_left, count, unitLabel, suffix)
        return text.trim()
    }

    /**
     * Picks the largest unit with a positive count: days first, then hours, then minutes. For
     * example daysLeft 0 and hoursLeft 5 give count 5 with the hours plural. When all three are
     * zero or less, the method returns early with the expired text, using the trial wording when
     * inTrial is true.
     */
    private fun getSubscriptionPeriodText(period: SubscriptionPeriod, inTrial: Boolean): String {
        val days = period.daysLeft()
        val hours = period.hoursLeft()
        val minutes = period.minutesLeft()
        val (count, unitLabel) = if (days > 0) {
            days to resources.getQuantityString(R.plurals.expire_days_label, days)
        } else if (hours > 0) {
            hours to resources.getQuantityString(R.plurals.expire_hours_label, hours)
        } else {
            // This return leaves the whole method, not just the if expression, so formatTimeLeft
            // is skipped for an elapsed period.
            if (minutes <= 0) {
                return if (inTrial) {
                    getString(R.string.trial_expired)
                } else {
                    getString(R.string.expired)
                }
            }
            minutes to resources.getQuantityString(R.plurals.expire_minutes_label, minutes)
        }
        return formatTimeLeft(count, unitLabel, inTrial)
    }

    // Reports to the presenter whether in-app billing can be used on this device
    private suspend fun checkBillingAvailability() {
        if (billingInteractor.isBillingAvailable()) {
            presenter.onBillingAvailable()
        } else {
            presenter.onBillingUnavailable()
        }
    }

    /**
     * The rotation turns the button from 0 to -360 degrees once per second and repeats without
     * end, because a repeat count of -1 means infinite. It runs until stopSyncAnimation ends it or
     * onDestroyView cancels it.
     */
    private fun startSyncAnimation() {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().toolbarLayout.actionBarCustomRightButton.setImageDrawable(syncIcon)
            rotationAnimator.setTarget(getBindingOrThrow().toolbarLayout.actionBarCustomRightButton)
            rotationAnimator.repeatCount = -1
            rotationAnimator.duration = 1000L
            rotationAnimator.start()
        }
    }

    private fun stopSyncAnimation() {
        FragmentCoroutineLauncher.launch(this) {
            // end() jumps the rotation to its final value of -360 degrees, which is a full turn,
            // so the icon is left upright before the three-dots drawable comes back.
            rotationAnimator.end()
            getBindingOrThrow().toolbarLayout.actionBarCustomRightButton.setImageDrawable(threeDotsIcon)
        }
    }

    /**
     * The callback is tied to this fragment as lifecycle owner, so the dispatcher uses it only
     * while the fragment is at least started. Back presses then go to the presenter instead of
     * popping the screen directly.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflated without attaching to the container, because the fragment manager adds the
        // returned root itself.
        _binding = AccountStartBinding.inflate(inflater, container, false)

        return getBindingOrThrow().root
    }

    override fun onDestroyView() {
        accountView?.dismiss()
        // Must run before the binding is cleared. If the animator was never used, this access
        // creates it lazily through getBindingOrThrow, which would throw once the binding is null.
        rotationAnimator.cancel()

        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        // Removes the back callback registered in onAttach, so a detached fragment no longer
        // intercepts back presses.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // Lets the presenter refresh its state each time the screen returns to the foreground.
        presenter.onViewResumed()
    }

    /**
     * Builds the AccountView anchored at the toolbar's right button and wires the back and menu
     * buttons. Only then does it tell the presenter the toolbar is ready, so the presenter's
     * reactions find the listeners and the AccountView in place.
     */
    private fun setupToolbar() {
        FragmentCoroutineLauncher.launch(this) {
            accountView = AccountView(
                getBindingOrThrow().toolbarLayout.actionBarCustomRightButton,
                this@AccountStartScreen
            )
            getBindingOrThrow().toolbarLayout.backButton.setOnClickListener { presenter.onBackPressed() }

            getBindingOrThrow().toolbarLayout.actionBarCustomRightButton.setOnClickListener { presenter.onMenuButtonClick() }
            getBindingOrThrow().toolbarLayout.actionBarCustomRightButton.visibility = View.VISIBLE
            updateAvatar(null)

            presenter.onToolbarReady()
        }
    }

    /**
     * Each button here only forwards its click to the presenter. The sync switch and row are wired
     * separately because they also depend on proEnabled.
     */
    private fun setupActionButtons() {
        getBindingOrThrow().manageSubscriptionButton.setOnClickListener { presenter.onManageSubscriptionClick() }
        getBindingOrThrow().verifyEmailItem.setOnClickListener { presenter.onVerifyEmailClick() }
        getBindingOrThrow().change2faStateItem.setOnClickListener { presenter.onChange2faClick() }
        setupSwitchAndButtons()

        getBindingOrThrow().changeEmailItem.setOnClickListener { presenter.onChangeEmailClick() }
        getBindingOrThrow().changePasswordItem.setOnClickListener { presenter.onChangePasswordClick() }
        getBindingOrThrow().syncDevicesItem.setOnClickListener { presenter.onSyncDevicesClick() }
        getBindingOrThrow().logoutButton.setOnClickListener { presenter.onLogoutClick() }
        getBindingOrThrow().upgradeButtonLayout.setOnClickListener { presenter.onUpgradeClick() }
    }

    /**
     * The flag is set before the switch is unchecked, so the listener call that follows sees
     * proEnabled false with isChecked false and reports nothing to the presenter. Disabling also
     * puts the upgrade icon at the end of the sync title; enabling only sets the flag.
     */
    private fun setProEnabled(enabled: Boolean) {
        proEnabled = enabled
        if (!enabled) {
            getBindingOrThrow().syncSwitch.isChecked = false
            getBindingOrThrow().syncTitle.setCompoundDrawablesWithIntrinsicBounds(
                null, null, ContextCompat.getDrawable(
                    requireContext(), R.drawable.upgrade_pro_icon
                ), null
            )
        }
    }

    private fun openUrl(url: String) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // When no installed app can handle the view intent, a dialog shows the URL text instead of
        // starting an activity.
        if (browserIntent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(browserIntent)
        } else {
            MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.message_could_not_open_browser)
                .setMessage(url)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    /**
     * Runs the setup steps in order: toolbar, buttons, billing check, then the user-type observer.
     * The billing check is a suspending call, so the observer is registered only after it returns.
     */
    override fun initView() {
        FragmentCoroutineLauncher.launch(this) {
            setupToolbar()
            setupActionButtons()
            checkBillingAvailability()
            observeUserTypeChanges()
        }
    }

    override fun showEmailVerification() {
        // Only the Yes button calls the presenter, passing the dialog along; No just dismisses it.
        FragmentCoroutineLauncher.launch(this) {
            val builder = MaterialAlertDialogBuilder(requireContext())
            builder
                .setTitle(R.string.email_verification)
                .setMessage(R.string.send_email_dialog_message)
                .setPositiveButton(R.string.yes) { dialog, _ ->
                    presenter.onSendVerificationEmail(dialog)
                }
                .setNegativeButton(R.string.no) { dialog, _ ->
                    dialog.dismiss()
                }
            builder.create().show()
        }
    }

    /**
     * Disables the restore button while the restore runs, which blocks repeated requests.
     * showSuccess, showRetry, showPurchaseProgress or setButtonEnabled enable it again; this block
     * does not.
     */
    override fun dismissDialog() {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().restoreSubscriptionButton.isEnabled = false

            when (billingInteractor.restorePurchases()) {
                BillingInteractor.RestoreState.Restored -> {
                    presenter.onPurchaseRestored()
                }
                BillingInteractor.RestoreState.NoSubscription -> {
                    presenter.onNoPurchaseFound()
                }
                // An expired subscription sends the user to registration instead of reporting back
                // to the presenter.
                BillingInteractor.RestoreState.Expired -> {
                    startRegistration()
                }
                // Billing errors and unavailable billing both take the same failure path.
                BillingInteractor.RestoreState.Error,
                BillingInteractor.RestoreState.Unavailable -> {
                    presenter.onRestoreFailed()
                }
            }
        }
    }

    /**
     * Hides the two-factor entry both on the screen and in the AccountView; showCancelled shows
     * both again.
     */
    override fun hideDialog() {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().change2faStateItem.visibility = View.GONE
            accountView?.hideTwoFactorItem()
        }
    }

    /**
     * Opens the change-password flow, whose result reaches the presenter through
     * changePasswordLauncher.
     */
    override fun hideDialogProgress() {
        FragmentCoroutineLauncher.launch(this) {
            val activity = requireActivity()
            NavigationPopUpWhenLargeActivity.startForResult(
                changePasswordLauncher,
                activity,
                NavigationPopUpWhenLargeActivity.NavigationDestination.ChangePasswordFlow
            )
        }
    }

    /**
     * Forwards straight to the presenter's two-factor click handler.
     */
    override fun openPremiumUpgrade() {
        FragmentCoroutineLauncher.launch(this) {
            presenter.onChange2faClick()
        }
    }

    override fun openChangeEmail() {
        FragmentCoroutineLauncher.launch(this) {
            presenter.onChangeEmailClick()
        }
    }

    override fun showDialog(dialog: DialogInterface) {
        FragmentCoroutineLauncher.launch(this) {
            dismissDialog(dialog)
        }
    }

    override fun showProgress() {
        FragmentCoroutineLauncher.launch(this) {
            // Starts the two-factor flow with the enable action; showEmptyList uses the disable
            // action with the same launcher.
            launchTwoFactorAction("actionTwoFactorEnable")
        }
    }

    /**
     * Enters the syncing state: it spins the toolbar button, makes the button's clicks do nothing,
     * and disables and grays the logout button. closeScreen undoes each of these steps.
     */
    override fun showOffer() {
        FragmentCoroutineLauncher.launch(this) {
            startSyncAnimation()
            getBindingOrThrow().toolbarLayout.actionBarCustomRightButton.setOnClickListener { /* Dummy click listener */ }
            getBindingOrThrow().logoutButton.isEnabled = false
            getBindingOrThrow().logoutButton.setTextColor(inactiveColor)
        }
    }

    /**
     * The button is enabled on every call, even when hidden. A click listener is attached only
     * when the button is shown, so a hidden button keeps any listener set earlier.
     */
    override fun setButtonEnabled(buttonEnabled: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().restoreSubscriptionButton.visibility = if (buttonEnabled) View.VISIBLE else View.GONE

            getBindingOrThrow().restoreSubscriptionButton.isEnabled = true
            if (buttonEnabled) {
                getBindingOrThrow().restoreSubscriptionButton.setOnClickListener { presenter.onRestoreSubscriptionClick() }
            }
        }
    }

    override fun showEmptyList() {
        FragmentCoroutineLauncher.launch(this) {
            launchTwoFactorAction("actionTwoFactorDisable")
        }
    }

    /**
     * Skips the snackbar when the view is already gone, since the snackbar needs a view to anchor
     * on.
     */
    override fun showToast(errorMessage: String) {
        FragmentCoroutineLauncher.launch(this) {
            view?.let {
                SnackbarHelper.makeErrorSnackbar(it.context, it, errorMessage, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Sets the visibility of the manage button, upgrade layout, one-line label and expiry label
     * explicitly, as the sibling subscription callbacks do, because an earlier callback may have
     * left any of them in another state. The upgrade icon's drawable must implement Animatable or
     * the cast throws.
     */
    override fun showAdditionalInfo(info: String?) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().manageSubscriptionButton.visibility = View.GONE
            getBindingOrThrow().upgradeButtonLayout.visibility = View.VISIBLE
            (getBindingOrThrow().upgradeButtonIcon.drawable as Animatable).start()
            getBindingOrThrow().oneLineSubscriptionInfoLabel.visibility = View.GONE
            setProEnabled(true)
            getBindingOrThrow().subscriptionTitle.text = info ?: profileSubtitle
            getBindingOrThrow().expireInfoLabel.visibility = View.GONE
            getBindingOrThrow().expireInfoLabel.text = null
        }
    }

    /**
     * Besides showBillingStatus with a non-Pro account, this is the only subscription callback
     * that turns Pro off, which unchecks the sync switch. It also shows the restore button.
     */
    override fun showExpiredSubscription(message: String?) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().manageSubscriptionButton.visibility = View.GONE
            getBindingOrThrow().upgradeButtonLayout.visibility = View.VISIBLE
            (getBindingOrThrow().upgradeButtonIcon.drawable as Animatable).start()
            getBindingOrThrow().oneLineSubscriptionInfoLabel.visibility = View.GONE
            setProEnabled(false)
            getBindingOrThrow().restoreSubscriptionButton.visibility = View.VISIBLE
            getBindingOrThrow().subscriptionTitle.text = message ?: profileSubtitle
            getBindingOrThrow().expireInfoLabel.visibility = View.GONE
            getBindingOrThrow().expireInfoLabel.text = null
        }
    }

    /**
     * Same layout as showAdditionalInfo, except that the upgrade layout is hidden.
     */
    override fun showSubscriptionInfo(title: String?) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().manageSubscriptionButton.visibility = View.GONE
            getBindingOrThrow().upgradeButtonLayout.visibility = View.GONE
            (getBindingOrThrow().upgradeButtonIcon.drawable as Animatable).start()
            getBindingOrThrow().oneLineSubscriptionInfoLabel.visibility = View.GONE
            setProEnabled(true)
            getBindingOrThrow().subscriptionTitle.text = title ?: profileSubtitle
            getBindingOrThrow().expireInfoLabel.visibility = View.GONE
            getBindingOrThrow().expireInfoLabel.text = null
        }
    }

    override fun showSuccess() {
        FragmentCoroutineLauncher.launch(this) {
            view?.let {
                SnackbarHelper.showInfoSnackbar(requireContext(), it, R.string.no_subscription_found_snackbar, Snackbar.LENGTH_LONG).show()
            }
            getBindingOrThrow().restoreSubscriptionButton.isEnabled = true
        }
    }

    /**
     * imageId is an index into the avatar color list, so it must lie within that list's bounds or
     * the lookup throws.
     */
    override fun showErrorText(imageId: Int, firstLetter: String) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().toolbarLayout.avatarImage.setActualImageResource(TeamOnlineWidget.avatarColors()[imageId])
            getBindingOrThrow().toolbarLayout.firstLetter.text = firstLetter
            getBindingOrThrow().toolbarLayout.firstLetter.visibility = View.VISIBLE
        }
    }

    /**
     * Sets the one-line label to the education text, the same steps as showEducationSubscription.
     */
    override fun showMessage(message: String?) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().manageSubscriptionButton.visibility = View.GONE
            getBindingOrThrow().upgradeButtonLayout.visibility = View.VISIBLE
            (getBindingOrThrow().upgradeButtonIcon.drawable as Animatable).start()
            getBindingOrThrow().oneLineSubscriptionInfoLabel.visibility = View.VISIBLE
            setProEnabled(true)
            getBindingOrThrow().subscriptionTitle.text = message ?: profileSubtitle
            getBindingOrThrow().oneLineSubscriptionInfoLabel.text = getString(R.string.education_subscription_active)
            getBindingOrThrow().expireInfoLabel.visibility = View.GONE
            getBindingOrThrow().expireInfoLabel.text = null
        }
    }

    override fun showEducationSubscription(message: String?) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().manageSubscriptionButton.visibility = View.GONE
            getBindingOrThrow().upgradeButtonLayout.visibility = View.VISIBLE
            (getBindingOrThrow().upgradeButtonIcon.drawable as Animatable).start()
            getBindingOrThrow().oneLineSubscriptionInfoLabel.visibility = View.VISIBLE
            setProEnabled(true)
            getBindingOrThrow().subscriptionTitle.text = message ?: profileSubtitle
            getBindingOrThrow().oneLineSubscriptionInfoLabel.text = getString(R.string.education_subscription_active)
            getBindingOrThrow().expireInfoLabel.visibility = View.GONE
            getBindingOrThrow().expireInfoLabel.text = null
        }
    }

    override fun navigateBack() {
        FragmentCoroutineLauncher.launch(this) {
            presenter.onCloseRequested()
        }
    }

    override fun openOnboarding() {
        FragmentCoroutineLauncher.launch(this) {
            OnboardingActivity.start(requireActivity(), 105)
        }
    }

    /**
     * Passes the status straight to OnboardingActivity.start, while openOnboarding passes a fixed
     * value.
     */
    override fun showStatusCode(status: Int) {
        FragmentCoroutineLauncher.launch(this) {
            OnboardingActivity.start(requireActivity(), status)
        }
    }

    /**
     * The period text is always built with inTrial true, so an elapsed period shows the
     * trial-expired wording. The restore button is shown here and in showSubscriptionError but not
     * in showRenewal.
     */
    override fun showPurchaseConfirmation(message: String?, period: SubscriptionPeriod?) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().manageSubscriptionButton.visibility = View.GONE
            getBindingOrThrow().upgradeButtonLayout.visibility = View.VISIBLE
            (getBindingOrThrow().upgradeButtonIcon.drawable as Animatable).start()
            getBindingOrThrow().oneLineSubscriptionInfoLabel.visibility = View.GONE
            setProEnabled(true)
            getBindingOrThrow().subscriptionTitle.text = message ?: profileSubtitle
            getBindingOrThrow().restoreSubscriptionButton.visibility = View.VISIBLE
            if (period != null) {
                getBindingOrThrow().expireInfoLabel.text = getSubscriptionPeriodText(period, true)
                getBindingOrThrow().expireInfoLabel.visibility = View.VISIBLE
            } else {
                getBindingOrThrow().expireInfoLabel.text = null
                getBindingOrThrow().expireInfoLabel.visibility = View.GONE
            }
        }
    }

    override fun showSubscriptionError(message: String?, period: SubscriptionPeriod?) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().manageSubscriptionButton.visibility = View.GONE
            getBindingOrThrow().upgradeButtonLayout.visibility = View.VISIBLE
            (getBindingOrThrow().upgradeButtonIcon.drawable as Animatable).start()
            getBindingOrThrow().oneLineSubscriptionInfoLabel.visibility = View.GONE
            setProEnabled(true)
            getBindingOrThrow().subscriptionTitle.text = message ?: profileSubtitle
            getBindingOrThrow().restoreSubscriptionButton.visibility = View.VISIBLE
            if (period != null) {
                getBindingOrThrow().expireInfoLabel.text = getSubscriptionPeriodText(period, true)
                getBindingOrThrow().expireInfoLabel.visibility = View.VISIBLE
            } else {
                getBindingOrThrow().expireInfoLabel.text = null
                getBindingOrThrow().expireInfoLabel.visibility = View.GONE
            }
        }
    }

    override fun showRenewal(message: String?, period: SubscriptionPeriod?) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().manageSubscriptionButton.visibility = View.GONE
            getBindingOrThrow().upgradeButtonLayout.visibility = View.VISIBLE
            (getBindingOrThrow().upgradeButtonIcon.drawable as Animatable).start()
            getBindingOrThrow().oneLineSubscriptionInfoLabel.visibility = View.GONE
            setProEnabled(true)
            getBindingOrThrow().subscriptionTitle.text = message ?: profileSubtitle
            if (period != null) {
                getBindingOrThrow().expireInfoLabel.text = getSubscriptionPeriodText(period, true)
                getBindingOrThrow().expireInfoLabel.visibility = View.VISIBLE
            } else {
                getBindingOrThrow().expireInfoLabel.text = null
                getBindingOrThrow().expireInfoLabel.visibility = View.GONE
            }
        }
    }

    /**
     * Uses launchImmediate instead of launch. Besides the restore-failed snackbar, it enables the
     * restore button again after dismissDialog disabled it.
     */
    override fun showPurchaseProgress() {
        FragmentCoroutineLauncher.launchImmediate(this) {
            view?.let {
                SnackbarHelper.showErrorSnackbar(requireContext(), it, R.string.error_restore_subscription, Snackbar.LENGTH_LONG).show()
            }
            getBindingOrThrow().restoreSubscriptionButton.isEnabled = true
        }
    }

    /**
     * Setting isChecked fires the switch listener only when the value changes; with Pro enabled,
     * the listener then reports the new state back through onSyncToggled. Without Pro, the switch
     * is forced off.
     */
    override fun setRefreshing(isRefreshing: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().syncSwitch.isChecked = isRefreshing && proEnabled
        }
    }

    override fun showUsername(emailAsTitle: String) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().toolbarLayout.emailTitle.text = emailAsTitle
        }
    }

    /**
     * The label color is resolved from the theme on each call rather than cached like
     * inactiveColor; showTeamOwnerInfo applies the same layout.
     */
    override fun showCredentials(title: String?, ownerName: String) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().manageSubscriptionButton.visibility = View.GONE
            getBindingOrThrow().upgradeButtonLayout.visibility = View.GONE
            (getBindingOrThrow().upgradeButtonIcon.drawable as Animatable).stop()
            getBindingOrThrow().oneLineSubscriptionInfoLabel.visibility = View.VISIBLE
            val color = ThemeUtils.resolveThemeColor(
                requireContext(),
                R.attr.inputFieldTextColor
            )
            getBindingOrThrow().oneLineSubscriptionInfoLabel.setTextColor(color)
            setProEnabled(true)
            getBindingOrThrow().subscriptionTitle.text = title ?: profileSubtitle
            getBindingOrThrow().oneLineSubscriptionInfoLabel.text = getString(R.string.new_team_manager_info_format, ownerName)
            getBindingOrThrow().expireInfoLabel.visibility = View.GONE
            getBindingOrThrow().expireInfoLabel.text = null
        }
    }

    override fun showTeamOwnerInfo(title: String?, ownerName: String) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().manageSubscriptionButton.visibility = View.GONE
            getBindingOrThrow().upgradeButtonLayout.visibility = View.GONE
            (getBindingOrThrow().upgradeButtonIcon.drawable as Animatable).stop()
            getBindingOrThrow().oneLineSubscriptionInfoLabel.visibility = View.VISIBLE
            val color = ThemeUtils.resolveThemeColor(
                requireContext(),
                R.attr.inputFieldTextColor
            )
            getBindingOrThrow().oneLineSubscriptionInfoLabel.setTextColor(color)
            setProEnabled(true)
            getBindingOrThrow().subscriptionTitle.text = title ?: profileSubtitle
            getBindingOrThrow().oneLineSubscriptionInfoLabel.text = getString(R.string.new_team_manager_info_format, ownerName)
            getBindingOrThrow().expireInfoLabel.visibility = View.GONE
            getBindingOrThrow().expireInfoLabel.text = null
        }
    }

    /**
     * Opens the logout flow, whose result code returns through logoutLauncher.
     */
    override fun showRestore() {
        FragmentCoroutineLauncher.launch(this) {
            val activity = requireActivity()
            NavigationPopUpWhenLargeActivity.startForResult(
                logoutLauncher,
                activity,
                NavigationPopUpWhenLargeActivity.NavigationDestination.AccountLogoutFlow
            )
        }
    }

    /**
     * Reverses showOffer: it stops the rotation, puts back the menu click handler and enables the
     * logout button again in red.
     */
    override fun closeScreen() {
        FragmentCoroutineLauncher.launch(this) {
            stopSyncAnimation()
            getBindingOrThrow().toolbarLayout.actionBarCustomRightButton.setOnClickListener { presenter.onMenuButtonClick() }
            getBindingOrThrow().logoutButton.isEnabled = true
            getBindingOrThrow().logoutButton.setTextColor(redColor)
        }
    }

    /**
     * Shows the verify and change email entries on the screen and in the AccountView, and resets
     * the verify text and click handler; showContent hides them again.
     */
    override fun showTrialEnded() {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().verifyEmailItem.visibility = View.VISIBLE
            getBindingOrThrow().changeEmailItem.visibility = View.VISIBLE
            getBindingOrThrow().verifyEmailItem.text = getString(R.string.account_verify_email)
            accountView?.showEmailItems()
            getBindingOrThrow().verifyEmailItem.setOnClickListener { presenter.onVerifyEmailClick() }
        }
    }

    /**
     * Builds a view intent from the given link, which may be null, and starts it directly.
     */
    override fun openLink(link: Uri?) {
        FragmentCoroutineLauncher.launch(this) {
            val intent = Intent(Intent.ACTION_VIEW, link)
            startActivity(intent)
        }
    }

    override fun showLastSyncDate(syncDate: String) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().lastSyncDateLabel.text = syncDate
            setLastSyncText(syncDate)
        }
    }

    override fun showEmptyState() {
        FragmentCoroutineLauncher.launch(this) {
            accountView?.show()
        }
    }

    override fun showCancelled() {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().change2faStateItem.visibility = View.VISIBLE
            getBindingOrThrow().change2faStateItem.text = getString(R.string.account_enable_2fa)
            accountView?.showTwoFactorItem()
        }
    }

    /**
     * With isPro true, this hides the manage button, shows and animates the upgrade layout and
     * enables Pro. With false, it shows the manage button, hides the upgrade layout, stops its
     * icon and disables Pro, which unchecks the sync switch. A null address falls back to the
     * profile subtitle.
     */
    override fun showBillingStatus(billingAddress: String?, isPro: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().manageSubscriptionButton.visibility = if (isPro) View.GONE else View.VISIBLE
            getBindingOrThrow().upgradeButtonLayout.visibility = if (isPro) View.VISIBLE else View.GONE
            if (isPro) {
                (getBindingOrThrow().upgradeButtonIcon.drawable as Animatable).start()
            } else {
                (getBindingOrThrow().upgradeButtonIcon.drawable as Animatable).stop()
            }

            getBindingOrThrow().oneLineSubscriptionInfoLabel.visibility = View.GONE
            setProEnabled(isPro)
            getBindingOrThrow().subscriptionTitle.text = billingAddress ?: profileSubtitle
            getBindingOrThrow().expireInfoLabel.visibility = View.GONE
            getBindingOrThrow().expireInfoLabel.text = null
        }
    }

    override fun showRetry() {
        FragmentCoroutineLauncher.launch(this) {
            view?.let {
                SnackbarHelper.showInfoSnackbar(requireContext(), it, R.string.subscription_purchased_already, Snackbar.LENGTH_LONG).show()
            }
            getBindingOrThrow().restoreSubscriptionButton.isEnabled = true
        }
    }

    override fun showSignOutDialog() {
        FragmentCoroutineLauncher.launch(this) {
            val activity = requireActivity()
            NavigationPopUpWhenLargeActivity.startForResult(
                changeEmailLauncher,
                activity,
                NavigationPopUpWhenLargeActivity.NavigationDestination.ChangeEmailFlow
            )
        }
    }

    /**
     * Opens the billing page, adding the email through the format only when one is given.
     */
    override fun showPrice(email: String?) {
        FragmentCoroutineLauncher.launch(this) {
            openUrl(buildBillingAddress(email))
        }
    }

    override fun showContent() {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().verifyEmailItem.visibility = View.GONE
            getBindingOrThrow().changeEmailItem.visibility = View.GONE
            accountView?.hideEmailItems()
        }
    }

    override fun showSnackbar(message: String) {
        FragmentCoroutineLauncher.launch(this) {
            view?.let {
                SnackbarHelper.makeInfoSnackbar(it.context, it, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun setSubscriptionText(infoSubtitle: String) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().toolbarLayout.infoSubtitle.text = infoSubtitle
        }
    }

    override fun openEndOfTrial() {
        FragmentCoroutineLauncher.launch(this) {
            EndOfTrialActivity.start(
                requireActivity(),
                EndOfTrialActivity.Mode.GoPremium,
                AvoEvents.Source.PROFILE_SCREEN_GO_PREMIUM
            )
        }
    }

    /**
     * Finishes the host activity, which closes this screen with it.
     */
    override fun finishScreen() {
        FragmentCoroutineLauncher.launch(this) {
            requireActivity().finish()
        }
    }

    /**
     * Hides every subscription control and shows a loading title. hideLoading only restores the
     * title, so the controls reappear only when a subscription callback sets them.
     */
    override fun showLoading() {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().manageSubscriptionButton.visibility = View.GONE
            getBindingOrThrow().upgradeButtonLayout.visibility = View.GONE
            (getBindingOrThrow().upgradeButtonIcon.drawable as Animatable).stop()
            getBindingOrThrow().oneLineSubscriptionInfoLabel.visibility = View.GONE
            getBindingOrThrow().expireInfoLabel.visibility = View.GONE
            getBindingOrThrow().subscriptionTitle.text = getString(R.string.loading_subscription_info)
        }
    }

    /**
     * Opens the back-up and sync devices screen through the router activity; backUpAndSyncLauncher
     * ignores its result.
     */
    override fun resetForm() {
        FragmentCoroutineLauncher.launch(this) {
            val intent = Intent(activity, NavigationRouterActivity::class.java)
            intent.action = "backUpAndSyncDevicesScreen"
            backUpAndSyncLauncher.launch(intent)
        }
    }

    override fun clearInput() {
        FragmentCoroutineLauncher.launch(this) {
            accountView?.setLastSync("")
        }
    }

    /**
     * Hides the soft keyboard using the root view's window token.
     */
    override fun hideKeyboard() {
        FragmentCoroutineLauncher.launch(this) {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(getBindingOrThrow().root.windowToken, 0)
        }
    }

    override fun hideLoading() {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().subscriptionTitle.text = profileSubtitle
        }
    }

    /**
     * Title and message may be null, and the dialog has only an OK button with no handler.
     */
    override fun showDialogMessage(title: String?, message: String?) {
        FragmentCoroutineLauncher.launch(this) {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    override fun showEmail(email: String?) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().toolbarLayout.emailTitle.text = email
        }
    }

    /**
     * Delegates to showSnackbar, which launches its own block, so none is needed here.
     */
    override fun showHelpMessage(message: String) {
        showSnackbar(message)
    }

    /**
     * Changes only the one-line label's text and visibility; the rest of the subscription block
     * stays as the last subscription callback left it.
     */
    override fun showPromo(statusLabel: String?) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().oneLineSubscriptionInfoLabel.visibility = View.VISIBLE
            getBindingOrThrow().oneLineSubscriptionInfoLabel.text = statusLabel
        }
    }

    override fun showTitle(title: String?) {
        FragmentCoroutineLauncher.launch(this) {
            getBindingOrThrow().subscriptionTitle.text = title ?: profileSubtitle
        }
    }

    /**
     * Shows the given text as an error snackbar through showToast.
     */
    override fun showWarning(username: String) {
        showToast(username)
    }
}
