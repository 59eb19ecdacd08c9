/*
 * Declares the display and navigation calls a Moxy presenter makes on an account and subscription
 * screen. These cover loading, refresh, retry and empty states, billing, price and renewal
 * details, purchase and error dialogs, credentials, toasts and snackbars, and opening other
 * screens or links. Apart from strings, ints and booleans, the only types passed in are an Android
 * DialogInterface, a Uri and SubscriptionPeriod.
 */
package com.server.auditor.ssh.client.contracts.account;

import android.content.DialogInterface;
import android.net.Uri;

import com.server.auditor.ssh.client.models.SubscriptionPeriod;

import moxy.MvpView;

public interface SubscriptionAccountView extends MvpView {

    /**
     * The caller builds the DialogInterface and passes it in. hideDialog and dismissDialog take no
     * argument, so they name no particular dialog.
     */
    void showDialog(DialogInterface dialog);

    void hideDialog();

    void showContent();

    void setRefreshing(boolean active);

    void showLoading();

    void hideLoading();

    void showRetry();

    void showEmptyState();

    void showTitle(String title);

    void showPrice(String price);

    void showEmail(String email);

    void showBillingStatus(String statusLabel, boolean isPaid);

    /**
     * This is one of three methods that pass a SubscriptionPeriod along with the text. The other
     * two are showPurchaseConfirmation and showSubscriptionError.
     */
    void showRenewal(String renewal, SubscriptionPeriod period);

    void showCancelled();

    void showOffer();

    void closeScreen();

    void finishScreen();

    void showSnackbar(String message);

    void showDialogMessage(String title, String message);

    void showAdditionalInfo(String additionalInfo);

    void showPurchaseConfirmation(String message, SubscriptionPeriod period);

    void clearInput();

    void showSubscriptionError(String message, SubscriptionPeriod period);

    void showPurchaseProgress();

    void showHelpMessage(String message);

    void showTrialEnded();

    void showProgress();

    void hideDialogProgress();

    void dismissDialog();

    void navigateBack();

    void openLink(Uri uri);

    void showSignOutDialog();

    void showCredentials(String email, String username);

    void showMessage(String email);

    void showUsername(String username);

    void showWarning(String username);

    /**
     * visibility is a raw int rather than a boolean, so the caller must supply the value the
     * implementation expects.
     */
    void showErrorText(int visibility, String username);

    void showToast(String message);

    void showPromo(String statusLabel);

    void setButtonEnabled(boolean isEnable);

    void showEmptyList();

    void resetForm();

    void hideKeyboard();

    void showRestore();

    void showSuccess();

    void showStatusCode(int statusCode);

    void initView();

    void openChangeEmail();

    void openEndOfTrial();

    void openOnboarding();

    void openPremiumUpgrade();

    void setSubscriptionText(String infoSubtitle);

    void showEducationSubscription(String message);

    void showEmailVerification();

    void showExpiredSubscription(String message);

    void showLastSyncDate(String syncDate);

    void showSubscriptionInfo(String title);

    void showTeamOwnerInfo(String title, String ownerName);
}
