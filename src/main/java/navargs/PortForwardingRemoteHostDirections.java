/*
 * Carries one required EndOfTeamTrialTargetAction between screens in a Bundle, under the key
 * "endOfTeamTrialTargetAction". A caller builds it with the public constructor and calls toBundle,
 * and the destination rebuilds it with fromBundle. Both sides use the same key.
 */
package navargs;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction;

/**
 * The arguments of the team deactivation progress screen: the action to take once the team is
 * deactivated. The argument is required and must not be null.
 */
public class PortForwardingRemoteHostDirections implements NavArgs {
    private final EndOfTeamTrialTargetAction endOfTeamTrialTargetAction;

    public PortForwardingRemoteHostDirections(@NonNull EndOfTeamTrialTargetAction endOfTeamTrialTargetAction) {
        this.endOfTeamTrialTargetAction = endOfTeamTrialTargetAction;
    }

    @NonNull
    public static PortForwardingRemoteHostDirections fromBundle(@NonNull Bundle bundle) {
        // Gives the bundle this class's loader so the stored Parcelable can be recreated.
        bundle.setClassLoader(PortForwardingRemoteHostDirections.class.getClassLoader());
        EndOfTeamTrialTargetAction action = bundle.getParcelable("endOfTeamTrialTargetAction");
        // Null covers both a missing key and a key stored with null. Either way the bundle is
        // rejected.
        if (action == null) {
            throw new IllegalArgumentException("Required argument \"endOfTeamTrialTargetAction\" is missing or null");
        }
        return new PortForwardingRemoteHostDirections(action);
    }

    @NonNull
    public EndOfTeamTrialTargetAction getEndOfTeamTrialTargetAction() {
        return endOfTeamTrialTargetAction;
    }

    @NonNull
    public Bundle toBundle() {
        Bundle result = new Bundle();
        result.putParcelable("endOfTeamTrialTargetAction", endOfTeamTrialTargetAction);
        return result;
    }
}
