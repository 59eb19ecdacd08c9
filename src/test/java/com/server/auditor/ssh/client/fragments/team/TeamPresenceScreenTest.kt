/*
 * Robolectric tests that drive the team members screen against a local SyncServer. Each test
 * registers accounts and a team on the server and points TermiusStorage at the server's base URL.
 * It then opens the main screen through HostsFragmentTest helpers and follows the drawer's started
 * intents into NavigationPopUpWhenLargeActivity. The list fills from network work that ends
 * asynchronously, so rows reduces each row to text and waitFor keeps idling the looper until that
 * text matches. Each test instance owns its own server, which the After hook stops.
 */
package com.server.auditor.ssh.client.fragments.team

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomappbar.BottomAppBar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import hosts.HostsFragmentTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import settings.LoginSettings
import settings.SyncApiSettings
import signin.signInThroughWelcome
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class TeamPresenceScreenTest {

    /**
     * JUnit builds a new instance for every test, so each test gets a fresh server with no
     * accounts or teams from earlier tests.
     */
    private val server = SyncServer().apply { start(0) }

    @After
    fun stopServer() = server.stop()

    /** Name, role and invitation status of each row; the invite button reads "invite". */
    private fun rows(activity: NavigationPopUpWhenLargeActivity): List<String> {
        // Measuring with spec 0 (unspecified, zero size) and then laying out in a 1000 by 5000 box
        // binds every row; a row that was never laid out has no view holder, and the !! below
        // would throw.
        val list = activity.findViewById<RecyclerView>(R.id.team_members_list)!!
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        return (0 until list.adapter!!.itemCount).map { position ->
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            // A row with no name view is taken to be the invite button and is reported as
            // "invite".
            val name = row.findViewById<TextView>(R.id.name) ?: return@map "invite"
            // The status is included only while it is visible, so a member without a pending
            // invitation gives just name and role.
            val status = row.findViewById<TextView>(R.id.invitation_status)?.takeIf { it.isShown }?.text
            // A pending invitee yields its address, then "Editor Pending"; an owner row yields its
            // address, then "Owner".
            listOfNotNull(name.text, row.findViewById<TextView>(R.id.role)!!.text, status).joinToString(" ")
        }
    }

    /**
     * Up to 100 passes, each idling the looper and sleeping 50 ms; if the rows never match, the
     * final assertEquals fails and shows the last rows read.
     */
    private fun waitFor(activity: NavigationPopUpWhenLargeActivity, expected: List<String>) {
        repeat(100) {
            if (rows(activity) == expected) return
            HostsFragmentTest.idle()
            Thread.sleep(50)
        }
        assertEquals(expected, rows(activity))
    }

    @Test
    fun ownerOpensTheTeamFromHostsSeesTheMembersAndAnInviteSentFromThere() {
        // The returned token is the credential the stored ApiKey uses below.
        val token = server.register("ada@example.com")
        server.register("bob@example.com")
        server.createTeam("Ops", "ada@example.com", "bob@example.com")
        TermiusStorage.getInstance().apply {
            SyncApiSettings(this).baseUrl = server.baseUrl()
            apiKey = ApiKey("ada@example.com", token, null, null)
            // These preference entries and the Team plan type are written before openMainScreen,
            // so the main screen starts with the account already marked as a team owner.
            sharedPreferences().edit().putString("key_account_user_type", "Team owner").putBoolean("key_is_team_owner", true).commit()
            setPlanType("Team")
        }

        val drawer = HostsFragmentTest.openMainScreen()
        HostsFragmentTest.bottomBarAction(drawer, R.id.team_presence)
        // Drains the drawer's started intents in order until one targets
        // NavigationPopUpWhenLargeActivity; first throws once the queue runs out without one.
        val intent = generateSequence { shadowOf(drawer).nextStartedActivity }
            .first { it.component?.className == NavigationPopUpWhenLargeActivity::class.java.name }
        val team = Robolectric.buildActivity(NavigationPopUpWhenLargeActivity::class.java, intent).setup().get()
        // The invite row comes first, then one row per member with its role.
        waitFor(team, listOf("invite", "ada@example.com Owner", "bob@example.com Member"))

        val list = team.findViewById<RecyclerView>(R.id.team_members_list)!!
        // Position 0 is the invite row, and clicking it opens the invite dialog.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        HostsFragmentTest.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.team_invite_email)!!.setText("carol@example.com")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The invited address shows up as a new row with the Editor role and a visible Pending
        // status.
        waitFor(team, listOf("invite", "ada@example.com Owner", "bob@example.com Member", "carol@example.com Editor Pending"))
    }

    @Test
    fun aRefusedInviteShowsTheServersReason() {
        val token = server.register("ada@example.com")
        server.createTeam("Ops", "ada@example.com")
        TermiusStorage.getInstance().apply {
            SyncApiSettings(this).baseUrl = server.baseUrl()
            apiKey = ApiKey("ada@example.com", token, null, null)
            sharedPreferences().edit().putString("key_account_user_type", "Team owner").putBoolean("key_is_team_owner", true).commit()
            setPlanType("Team")
        }
        val drawer = HostsFragmentTest.openMainScreen()
        HostsFragmentTest.bottomBarAction(drawer, R.id.team_presence)
        val intent = generateSequence { shadowOf(drawer).nextStartedActivity }
            .first { it.component?.className == NavigationPopUpWhenLargeActivity::class.java.name }
        val team = Robolectric.buildActivity(NavigationPopUpWhenLargeActivity::class.java, intent).setup().get()
        waitFor(team, listOf("invite", "ada@example.com Owner"))

        team.findViewById<RecyclerView>(R.id.team_members_list)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        HostsFragmentTest.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The server refuses a malformed address, and the toast puts its reason after the app's
        // own prefix.
        dialog.findViewById<EditText>(R.id.team_invite_email)!!.setText("not-an-email")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Each pass idles the looper and sleeps only while no toast has appeared, for at most 100
        // passes.
        repeat(100) {
            if (ShadowToast.getTextOfLatestToast() != null) return@repeat
            HostsFragmentTest.idle()
            Thread.sleep(50)
        }
        assertEquals("Could not send an invite to a new member: Enter a valid email address.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aTeamOwnersSignInShowsTheTeamButtonOnTheOpenHostsPage() {
        // The login service is started alongside sync, and the account is registered with a
        // password so the welcome sign-in can succeed.
        server.startLogin(0)
        server.register("ada@example.com", "correct horse")
        server.createTeam("Ops", "ada@example.com")
        TermiusStorage.getInstance().apply {
            SyncApiSettings(this).baseUrl = server.baseUrl()
            // No ApiKey or owner flags are stored here, so the team owner state must come from the
            // sign-in itself.
            LoginSettings(this).address = server.loginAddress()
        }
        val drawer = HostsFragmentTest.openMainScreen()
        signInThroughWelcome(drawer, "ada@example.com", "correct horse")

        val menu = drawer.findViewById<BottomAppBar>(R.id.bottom_app_bar)!!.menu
        // Up to 200 passes, while the team action is not yet in the bottom bar menu of the hosts
        // page that is already open.
        repeat(200) {
            if (menu.findItem(R.id.team_presence) != null) return@repeat
            HostsFragmentTest.idle()
            Thread.sleep(50)
        }
        HostsFragmentTest.bottomBarAction(drawer, R.id.team_presence)
        // last() takes the most recently started activity and throws if none was started.
        assertEquals(NavigationPopUpWhenLargeActivity::class.java.name,
            generateSequence { shadowOf(drawer).nextStartedActivity }.last().component?.className)
    }
}
