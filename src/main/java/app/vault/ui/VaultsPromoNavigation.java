/*
 * Provides the navigation direction for a single action id that carries no arguments, returning a
 * new ActionOnlyNavDirections on each call.
 */
package app.vault.ui;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

public abstract class VaultsPromoNavigation {

    @NonNull
    public static NavDirections requestSentInfoAction() {
        return new ActionOnlyNavDirections(R.id.action_business_vaults_promo_to_business_vaults_request_sent_info);
    }

}
