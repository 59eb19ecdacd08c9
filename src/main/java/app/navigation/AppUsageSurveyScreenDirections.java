/*
 * Supplies the navigation action that leads from the app usage survey screen to the manage devices
 * survey screen, as an argument-free NavDirections.
 */
package app.navigation;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

public abstract class AppUsageSurveyScreenDirections {
  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionAppUsageSurveyToManageDevices() {
    return new ActionOnlyNavDirections(R.id.action_appUsageSurveyScreen_to_manageDevicesSurveyScreen);
  }
}
