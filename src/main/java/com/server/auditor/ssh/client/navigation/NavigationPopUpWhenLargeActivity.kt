/*
 * Reads a NavigationDestination from the intent and shows that flow. Most destinations place one
 * fragment in the content view. SetupTalmeLioFlow instead inflates setup_team_vault_flow in a
 * NavHostFragment with its entities and funnel id. The single-screen branches run only on a first
 * creation, because the fragment manager restores their fragment. The team vault branch runs on
 * every creation and reuses any host that is already present. The companion builds the intent that
 * carries the destination.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import com.server.auditor.ssh.client.fragments.team.TeamPresenceScreen
import com.server.auditor.ssh.client.navigation.account.ConfirmLogoutScreen
import java.io.Serializable
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import talmelio.SetupTalmeLioArgs
import com.server.auditor.ssh.client.fragments.MultikeyPromotionScreen

/**
 * Hosts one flow, named by its NavigationDestination; shown as a pop-up on large screens.
 */
class NavigationPopUpWhenLargeActivity : AppCompatActivity() {

    /** The flow this activity was started for; null when the intent names none. */
    var destination: NavigationDestination? = null
        /**
         * Only onCreate sets it.
         */
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is null when the extra is missing or is not a NavigationDestination; no branch then
        // matches, and the activity shows nothing.
        destination = IntentCompat.getSerializableExtra(intent, EXTRA_DESTINATION, NavigationDestination::class.java)
        // teams: the team screen
        if (savedInstanceState == null && destination == NavigationDestination.TeamPresenceFlow) {
            // The saved-state check keeps a restored screen from being replaced by a new one.
            supportFragmentManager.beginTransaction().replace(android.R.id.content, TeamPresenceScreen()).commit()
        }
        // The business vaults promotion opens on its request-info screen.
        if (destination == NavigationDestination.BusinessVaultsPromoFlow && savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, com.server.auditor.ssh.client.fragments.vaults.BusinessVaultsRequestInfoScreen())
                .commit()
        }
        // The account screen's flows: the log-out confirmation, the password and the email changes.
        val accountScreen = when (destination) {
            // Maps each account destination to its screen class; every other destination gives
            // null.
            NavigationDestination.AccountLogoutFlow -> ConfirmLogoutScreen::class.java
            NavigationDestination.ChangePasswordFlow -> com.server.auditor.ssh.client.navigation.account.ChangePasswordScreen::class.java
            NavigationDestination.ChangeEmailFlow -> com.server.auditor.ssh.client.navigation.account.ChangeEmailScreen::class.java
            else -> null
        }
        // The screen is added by class, with no arguments.
        if (accountScreen != null && savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, accountScreen, null).commit()
        }
        // Team vault set-up: the entities to share, then the result or an error (setup_team_vault_flow).
        (destination as? NavigationDestination.SetupTalmeLioFlow)?.let { flow ->
            val start = flow.startDestination as SetupTalmeLioFlowStartDestination.Onboarding
            setContentView(R.layout.fragment_navigation_container_activity)
            // After a recreation the restored host is found by id, so no second one is added.
            val host = supportFragmentManager.findFragmentById(R.id.navigation_container) as? NavHostFragment
                ?: NavHostFragment().also {
                    supportFragmentManager.beginTransaction().replace(R.id.navigation_container, it)
                        .setPrimaryNavigationFragment(it).commitNow()
                }
            // Only TypedEntityIdentifier items are kept: [id1, "x", id2] becomes an array of two.
            val entities = start.entities.filterIsInstance<TypedEntityIdentifier>().toTypedArray()
            host.navController.setGraph(R.navigation.setup_team_vault_flow, SetupTalmeLioArgs(entities, start.analyticsFunnelId).toBundle())
        }
        // The multikey promotion: one screen.
        if (destination == NavigationDestination.MultikeyPromotionFlow && savedInstanceState == null) {
            // commitNow runs the transaction before onCreate returns.
            supportFragmentManager.beginTransaction().replace(android.R.id.content, MultikeyPromotionScreen()).commitNow()
        }
    }

    /**
     * The destination is Serializable so that it can travel as an intent extra.
     */
    sealed class NavigationDestination : Serializable {
        data object BusinessVaultsPromoFlow : NavigationDestination()
        data object ChangePasswordFlow : NavigationDestination()
        data object ChangeEmailFlow : NavigationDestination()
        data object AccountLogoutFlow : NavigationDestination()
        data object TeamPresenceFlow : NavigationDestination()
        data object MultikeyPromotionFlow : NavigationDestination()
        data class SetupTalmeLioFlow(val startDestination: SetupTalmeLioFlowStartDestination) : NavigationDestination()
    }

    /**
     * Serializable so that it can be carried inside SetupTalmeLioFlow.
     */
    sealed class SetupTalmeLioFlowStartDestination : Serializable {
        /** The entities to share and the analytics funnel the flow reports under. */
        data class Onboarding(val entities: List<Serializable>, val analyticsFunnelId: String) :
            SetupTalmeLioFlowStartDestination()
    }

    companion object {
        private const val EXTRA_DESTINATION = "navigation_destination"

        /**
         * Every start path builds its intent here, with the destination under EXTRA_DESTINATION.
         */
        private fun intent(context: Context, destination: NavigationDestination): Intent =
            Intent(context, NavigationPopUpWhenLargeActivity::class.java)
                .putExtra(EXTRA_DESTINATION, destination)

        @JvmStatic
        fun start(context: Context, destination: NavigationDestination) {
            context.startActivity(intent(context, destination))
        }

        @JvmStatic
        fun startForResult(launcher: ActivityResultLauncher<Intent>, context: Context, destination: NavigationDestination) {
            launcher.launch(intent(context, destination))
        }

        @JvmStatic
        fun open(launcher: ActivityResultLauncher<Intent>, context: Context, destination: NavigationDestination) =
            startForResult(launcher, context, destination)
    }
}
