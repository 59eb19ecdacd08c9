package navigation;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

/**
 * Navigation actions out of the survey page about managed devices.
 */
public abstract class ManageDevicesSurveyScreenDirections {

    @NonNull
    public static NavDirections actionManageDevicesSurveyScreenToToolsSurveyScreen() {
        return new ActionOnlyNavDirections(R.id.action_manageDevicesSurveyScreen_to_neededToolsSurveyScreen);
    }
}
