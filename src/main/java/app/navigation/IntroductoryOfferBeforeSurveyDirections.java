/*
 * Supplies the argument-free navigation action from the introductory offer before survey screen to
 * the introductory offer survey screen.
 */
package app.navigation;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

public abstract class IntroductoryOfferBeforeSurveyDirections {
  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionIntroductoryOfferBeforeSurveyToIntroductoryOfferSurvey() {
    return new ActionOnlyNavDirections(R.id.action_introductoryOfferBeforeSurveyScreen_to_introductoryOfferSurveyScreen);
  }
}
