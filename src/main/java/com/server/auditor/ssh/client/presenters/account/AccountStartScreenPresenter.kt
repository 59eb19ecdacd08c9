/*
 * Drives the account screen from AppStorage and the injected SyncServiceHelper, and each refresh
 * goes through showAccount. showAccount reads the stored email, the sync mode and the last sync
 * time, then pushes them to the view. syncListener is registered on first attach and removed in
 * onDestroy, so between those calls a finished full sync closes the screen and redraws the
 * account. Plan details come in separately: onUserTypeChanged maps a UserType to view calls, and
 * AccountUserType supplies the stream that getUserTypeLiveData returns. Most click handlers
 * forward to one view command, and the *Result methods take the activity result codes of the flows
 * the view opens.
 */
package com.server.auditor.ssh.client.presenters.account

import account.subscription.AccountUserType
import android.app.Activity
import android.content.DialogInterface
import androidx.lifecycle.LiveData
import app.accounts.AccountAccessStore
import app.accounts.LastSyncTimeStore
import app.account.EmailConfirmStatusUseCase
import app.di.ServiceLocator
import app.sync.EmailConfirmationRepository
import app.trialpromo.KeyValueStore
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.account.SubscriptionAccountView
import com.server.auditor.ssh.client.models.UserType
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import com.server.auditor.ssh.client.widget.TeamOnlineWidget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * The account screen (AccountStartScreen): the signed-in email and avatar, the plan, sync on or
 * off with the last sync, and the flows it opens (change password, two-factor, log out). The
 * flows' results come back as activity result codes.
 */
class AccountStartScreenPresenter(
    private val syncServiceHelper: SyncServiceHelper
) : MvpPresenter<SubscriptionAccountView>() {

    private val storage = AppStorage.getInstance()
    /**
     * Last sync time comes from storage.keyValueRepository; showAccount reads it on every refresh
     * rather than caching it.
     */
    private val lastSyncTimeStore = LastSyncTimeStore(storage.keyValueRepository)
    /**
     * Built from the same storage plus the service locator's key store; its LiveData is what
     * getUserTypeLiveData hands out.
     */
    private val accountUserType = AccountUserType(
        storage,
        ServiceLocator.keyStore,
        KeyValueStore(storage.insensitiveKeyValueRepository),
        AccountAccessStore(ServiceLocator.keyStore),
    )
    /**
     * Reacts only when the result bundle's action is ACTION_FULL_SYNC; results for any other sync
     * action are ignored.
     */
    private val syncListener = SyncCallbackResultReceiver { _, resultData ->
        if (resultData?.getString(SyncServiceHelper.BUNDLE_ACTION) == SyncServiceHelper.ACTION_FULL_SYNC) {
            // The screen is closed first and showAccount runs after it, so the view state still
            // receives the refreshed account values.
            viewState.closeScreen()
            showAccount()
        }
    }

    /**
     * Read from storage on every access, never stored. With no API key, or no username, it is "",
     * so showUsername gets "" and showDefaultAvatar works on an empty string.
     */
    private val email: String
        get() = storage.apiKey?.username.orEmpty()

    /**
     * Reads "settingsTwoFactorEnabled" from the insensitive repository and is false when the key
     * is absent; onChange2faClick branches on it.
     */
    private val isTwoFactorEnabled: Boolean
        get() = storage.insensitiveKeyValueRepository.getBoolean("settingsTwoFactorEnabled", false)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Added before initView; the matching removeListener in onDestroy stops the helper from
        // calling back into a destroyed presenter.
        syncServiceHelper.addListener(syncListener)
        viewState.initView()
    }

    override fun onDestroy() {
        syncServiceHelper.removeListener(syncListener)
        super.onDestroy()
    }

    fun getUserTypeLiveData(): LiveData<UserType> = accountUserType.userTypeLiveData()

    fun onToolbarReady() {
        showAccount()
    }

    /**
     * Every resume redraws the whole account, so results of flows opened from this screen show on
     * return even when no result handler refreshes.
     */
    fun onViewResumed() {
        showAccount()
    }

    /** The email, sync state and last sync, and the items that depend on the account. */
    private fun showAccount() {
        viewState.showUsername(email)
        // The refresh indicator follows the stored sync mode, not whether a sync is running right
        // now.
        viewState.setRefreshing(storage.isSyncEnabled())
        // With no recorded sync time the view gets an empty string.
        viewState.showLastSyncDate(lastSyncTimeStore.lastSyncTime.orEmpty())
        viewState.showContent()
        // Logged in, both calls below run; otherwise only hideDialog is called.
        if (storage.isLoggedIn()) {
            // A signed-in account's email rows: verify it, change it.
            viewState.showTrialEnded()
            viewState.showCancelled()
        } else {
            viewState.hideDialog()
        }
    }

    /** The avatar's colour and first letter when the account has no picture. */
    fun showDefaultAvatar(teamCount: Int) {
        val colors = TeamOnlineWidget.avatarColors()
        // mod, unlike %, keeps the index in 0 until colors.size for a negative sum. For example,
        // hash -8 with teamCount 1 and 5 colours gives (-7).mod(5) = 3, where -7 % 5 would be -2.
        // An Int overflow in the sum still lands in range. An empty colour list makes mod throw
        // ArithmeticException.
        val index = (email.hashCode() + teamCount).mod(colors.size)
        // Passes the colour index and the email's first character in upper case; an empty email
        // gives "".
        viewState.showErrorText(index, email.take(1).uppercase())
    }

    fun onUserTypeChanged(userType: UserType) {
        val context = TermiusApplication.getInstance()
        // Starter and Undefined share one call. An expired Pro and an expired ProTrial both end in
        // showExpiredSubscription(null), and only the unexpired ones pass the Pro subtitle and the
        // period.
        when (userType) {
            is UserType.Starter, UserType.Undefined -> viewState.showBillingStatus(null, false)
            is UserType.Pro -> if (userType.expired) {
                viewState.showExpiredSubscription(null)
            } else {
                viewState.showRenewal(context.getString(R.string.account_pro_subtitle), userType.subscriptionPeriod)
            }
            is UserType.ProTrial -> if (userType.expired) {
                viewState.showExpiredSubscription(null)
            } else {
                viewState.showPurchaseConfirmation(context.getString(R.string.account_pro_subtitle), userType.subscriptionPeriod)
            }
            is UserType.GitHubStudent -> viewState.showEducationSubscription(userType.accountName)
            is UserType.GitHubTeacher -> viewState.showMessage(userType.accountName)
            is UserType.TeamOwner -> viewState.showTeamOwnerInfo(context.getString(R.string.account_team_subtitle), userType.userName)
            is UserType.BusinessTeamOwner -> viewState.showTeamOwnerInfo(context.getString(R.string.account_team_subtitle), userType.userName)
            is UserType.TeamMember -> viewState.showCredentials(userType.accountName, userType.userName)
            is UserType.BusinessTeamMember -> viewState.showCredentials(userType.accountName, userType.userName)
            is UserType.TeamTrialOwner -> viewState.showSubscriptionError(context.getString(R.string.account_team_subtitle), userType.period)
            is UserType.TeamTrialWithPro -> viewState.showSubscriptionInfo(context.getString(R.string.account_pro_subtitle))
        }
        // Runs after every branch, so the plan name is set for each user type; it is "" when none
        // is stored.
        viewState.setSubscriptionText(storage.planName.orEmpty())
    }

    fun onBillingAvailable() {
        viewState.setButtonEnabled(true)
    }

    fun onBillingUnavailable() {
        viewState.setButtonEnabled(false)
    }

    fun onRestoreSubscriptionClick() {
        viewState.dismissDialog()
    }

    fun onPurchaseRestored() {
        viewState.showSnackbar(TermiusApplication.getInstance().getString(R.string.account_subscription_restored))
        // The full sync started here ends in syncListener, which closes the screen and redraws the
        // account.
        syncServiceHelper.startFullSync()
    }

    fun onNoPurchaseFound() {
        viewState.showSuccess()
    }

    fun onRestoreFailed() {
        viewState.showPurchaseProgress()
    }

    fun onMenuButtonClick() {
        viewState.showEmptyState()
    }

    fun onBackPressed() {
        viewState.navigateBack()
    }

    fun onCloseRequested() {
        viewState.finishScreen()
    }

    fun onManageSubscriptionClick() {
        viewState.showPrice(email)
    }

    fun onUpgradeClick() {
        viewState.openEndOfTrial()
    }

    fun onSyncRequiresPro() {
        viewState.openEndOfTrial()
    }

    fun onSyncDevicesClick() {
        viewState.resetForm()
    }

    /** Sync on starts a full sync at once; its end stops the animation and shows the new state. */
    fun onSyncToggled(isChecked: Boolean) {
        // Repeating the current mode returns here, so it writes nothing and starts no sync.
        if (isChecked == storage.isSyncEnabled()) return
        // The mode is stored before the sync starts. Turning sync off only stores the mode and
        // starts nothing.
        storage.setSyncMode(if (isChecked) AppStorage.SYNC_MODE_ON else AppStorage.SYNC_MODE_OFF)
        if (isChecked) {
            viewState.showOffer()
            syncServiceHelper.startFullSync()
        }
    }

    fun onVerifyEmailClick() {
        viewState.showEmailVerification()
    }

    fun onSendVerificationEmail(dialog: DialogInterface) {
        presenterScope.launch {
            // The status fetch runs on Dispatchers.IO, and the coroutine resumes on the presenter
            // scope's dispatcher for the view calls below.
            val code = withContext(Dispatchers.IO) {
                EmailConfirmStatusUseCase(
                    EmailConfirmationRepository(ServiceLocator.getSyncRestApiClientFactory(), Dispatchers.IO)
                ).fetchEmailConfirmStatus()
            }
            // Called with the passed dialog after the fetch, whatever the code.
            viewState.showDialog(dialog)
            // Any 2xx code counts as sent: 204 gives account_email_sent, while 401 or 500 gives
            // account_email_not_sent.
            val message = if (code in 200..299) R.string.account_email_sent else R.string.account_email_not_sent
            viewState.showSnackbar(TermiusApplication.getInstance().getString(message))
        }
    }

    fun onChangeEmailClick() {
        viewState.showSignOutDialog()
    }

    fun onChangeEmailResult(resultCode: Int) {
        // The profile is fetched only on RESULT_OK, but the screen redraws for any result code.
        if (resultCode == Activity.RESULT_OK) syncServiceHelper.getUserProfile()
        showAccount()
    }

    fun onChangePasswordClick() {
        viewState.hideDialogProgress()
    }

    fun onChangePasswordResult(resultCode: Int) {
        // A password change shows only the snackbar and does not redraw the account.
        if (resultCode == Activity.RESULT_OK) {
            viewState.showSnackbar(TermiusApplication.getInstance().getString(R.string.account_password_changed))
        }
    }

    /** Two-factor on opens the turn-off flow, off the set-up flow. */
    fun onChange2faClick() {
        if (isTwoFactorEnabled) {
            viewState.showEmptyList()
        } else {
            viewState.showProgress()
        }
    }

    fun onTwoFactorResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            viewState.showSnackbar(TermiusApplication.getInstance().getString(R.string.account_two_factor_changed))
        }
        // Redraws for any result code so the two-factor row reflects the stored flag.
        showAccount()
    }

    fun onLogoutClick() {
        viewState.showRestore()
    }

    /** A finished log-out leaves nothing to show here. */
    fun onLogoutResult(resultCode: Int) {
        // Also finishes when the result is not OK but storage no longer reports a login.
        if (resultCode == Activity.RESULT_OK || !storage.isLoggedIn()) {
            viewState.finishScreen()
        }
    }
}
