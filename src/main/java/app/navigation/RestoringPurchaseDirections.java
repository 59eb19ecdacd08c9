/*
 * Supplies two argument-free navigation actions out of the restoring purchase screen: one to the
 * end-of-trial oops screen and one to the thanks-for-purchase subscription screen.
 */
package app.navigation;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

public abstract class RestoringPurchaseDirections {
  /**
   * Each call returns a new ActionOnlyNavDirections holding just the action id.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionRestoringPurchaseToEndOfTrialOops() {
    return new ActionOnlyNavDirections(R.id.action_restoringPurchaseScreen_to_endOfTrialOopsScreen);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionRestoringPurchaseToThanksForPurchase() {
    return new ActionOnlyNavDirections(R.id.action_restoringPurchaseScreen_to_thanksForPurchaseSubscriptionScreen);
  }
}
