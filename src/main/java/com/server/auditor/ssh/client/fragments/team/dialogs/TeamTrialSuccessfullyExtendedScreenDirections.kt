/*
 * Gives a builder-style NavDirections for the team screen. Its two flags default to true and can
 * be changed before navigating.
 */
package com.server.auditor.ssh.client.fragments.team.dialogs

import android.os.Bundle
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity

/** From the extended team trial to the team screen (NavigationPopUpWhenLargeActivity's team flow). */
object TeamTrialSuccessfullyExtendedScreenDirections {

    fun actionOpenTeamScreen() = ActionOpenTeamScreen()

    /**
     * The flags start true, so a caller that sets nothing sends true for both.
     */
    class ActionOpenTeamScreen : NavDirections {
        private var shouldSetUpAnonymousDialogFlagToTrue = true
        private var isNeedShowSuccessScreen = true

        // Both setters return the same instance, so calls chain, as in
        // actionOpenTeamScreen().setIsNeedShowSuccessScreen(false).
        fun setShouldSetUpAnonymousDialogFlagToTrue(value: Boolean) = apply { shouldSetUpAnonymousDialogFlagToTrue = value }

        fun setIsNeedShowSuccessScreen(value: Boolean) = apply { isNeedShowSuccessScreen = value }

        override val actionId = R.id.action_teamTrialSuccessfullyExtendedScreen_to_teamScreen

        // Built anew on every read, so flags set after construction still reach the bundle.
        override val arguments: Bundle
            get() = Bundle().apply {
                // The destination value is fixed; only the two flags vary.
                putSerializable("navigation_destination", NavigationPopUpWhenLargeActivity.NavigationDestination.TeamPresenceFlow)
                putBoolean("shouldSetUpAnonymousDialogFlagToTrue", shouldSetUpAnonymousDialogFlagToTrue)
                putBoolean("isNeedShowSuccessScreen", isNeedShowSuccessScreen)
            }
    }
}
