/*
 * Builds each NavDirections from an action id and a Bundle through one private helper; only the
 * restore action carries no arguments. The three team trial actions share one Parcelable key for
 * the chosen EndOfTeamTrialTargetAction. The promotion step adds a boolean flag to that same
 * bundle.
 */
package com.server.auditor.ssh.client.fragments.trials;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo;
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction;

/**
 * Navigation actions out of the end-of-trial plans screen: the purchase, the restore of an owned
 * purchase, and the team trial's confirmation, progress and promotion steps with the chosen action.
 */
public abstract class EndOfTrialScreenDirections {

  @NonNull
  public static NavDirections toPurchase(@NonNull AcknowledgeSubscriptionInfo purchasedSubscriptionInfo) {
    Bundle arguments = new Bundle();
    arguments.putParcelable("purchasedSubscriptionInfo", purchasedSubscriptionInfo);
    return directions(R.id.action_endOfTrialScreen_to_processingPurchaseScreen, arguments);
  }

  @NonNull
  public static NavDirections toRestore() {
    return new ActionOnlyNavDirections(R.id.action_endOfTrialScreen_to_restoringPurchaseScreen);
  }

  @NonNull
  public static NavDirections toConfirmation(@NonNull EndOfTeamTrialTargetAction endOfTeamTrialTargetAction) {
    // Confirmation and progress differ only in the action id.
    return directions(R.id.action_endOfTrialScreen_to_confirmation, targetAction(endOfTeamTrialTargetAction));
  }

  @NonNull
  public static NavDirections toProgress(@NonNull EndOfTeamTrialTargetAction endOfTeamTrialTargetAction) {
    return directions(R.id.action_endOfTrialScreen_to_progress, targetAction(endOfTeamTrialTargetAction));
  }

  @NonNull
  public static NavDirections toPromoExtension(boolean flag, @NonNull EndOfTeamTrialTargetAction endOfTeamTrialTargetAction) {
    Bundle arguments = targetAction(endOfTeamTrialTargetAction);
    // Added to the bundle that targetAction returned, so the promotion step gets both keys.
    arguments.putBoolean("flag", flag);
    return directions(R.id.action_endOfTrialScreen_to_promoExtension, arguments);
  }

  /**
   * A new Bundle per call, so two directions never share one.
   */
  private static Bundle targetAction(EndOfTeamTrialTargetAction endOfTeamTrialTargetAction) {
    Bundle arguments = new Bundle();
    arguments.putParcelable("endOfTeamTrialTargetAction", endOfTeamTrialTargetAction);
    return arguments;
  }

  /**
   * getArguments returns the same captured Bundle on each call rather than a copy, so changes made
   * to it show in later reads.
   */
  private static NavDirections directions(int actionId, Bundle arguments) {
    return new NavDirections() {
      @Override
      public int getActionId() {
        return actionId;
      }

      @NonNull
      @Override
      public Bundle getArguments() {
        return arguments;
      }
    };
  }
}
