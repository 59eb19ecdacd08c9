/*
 * Supplies two argument-free navigation actions out of the processing purchase screen: one to the
 * end-of-trial oops screen and one to the thanks-for-purchase subscription screen.
 */
package app.navigation;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

public abstract class ProcessingPurchaseDirections {
  /**
   * Each call builds a new ActionOnlyNavDirections that carries only the action id.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionProcessingPurchaseToEndOfTrialOops() {
    return new ActionOnlyNavDirections(R.id.action_processingPurchaseScreen_to_endOfTrialOopsScreen);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionProcessingPurchaseToThanksForPurchase() {
    return new ActionOnlyNavDirections(R.id.action_processingPurchaseScreen_to_thanksForPurchaseSubscriptionScreen);
  }
}
