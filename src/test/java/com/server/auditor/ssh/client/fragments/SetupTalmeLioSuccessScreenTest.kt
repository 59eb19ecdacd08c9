/*
 * Checks the team-vault success screen on its own, in a bare activity. show builds the screen's
 * arguments from an invitation count and the shared sections, adds the screen, idles, and collects
 * every unmerged semantics node from its ComposeView. texts pulls the visible strings from those
 * nodes. The tests check the summary lines and what Done does.
 */
package com.server.auditor.ssh.client.fragments

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.models.SetupTalmeLioShareEntitiesSectionType
import common.FragmentNavigationState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SetupTalmeLioSuccessScreenTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    private fun show(invited: Int, vararg shared: SetupTalmeLioShareEntitiesSectionType): List<SemanticsNode> {
        // The vararg is spread into an array for FragmentNavigationState, and toBundle turns it
        // into the screen's arguments.
        val screen = SetupTalmeLioSuccessScreen().apply { arguments = FragmentNavigationState(invited, arrayOf(*shared)).toBundle() }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val view = screen.requireView().findViewById<ComposeView>(R.id.compose_view)!!
        // The nodes are read right after idling. Unlike the flow test, there is no forced measure
        // here.
        return (view.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode.all()
    }

    private fun List<SemanticsNode>.texts() = flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

    @Test
    fun movedEntitiesAreCountedPerSectionAndDoneClosesTheFlow() {
        // Two hosts and one key make 3 moved items. Each section also shows its own count: Hosts
        // "2" and SSH keys "1".
        val nodes = show(
            2,
            SetupTalmeLioShareEntitiesSectionType.Hosts(listOf(HostDBModel("a", "a.example", null), HostDBModel("b", "b.example", null))),
            SetupTalmeLioShareEntitiesSectionType.SshKeys(listOf(SshKeyDBModel())),
        )
        val texts = nodes.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("3 items have been moved to the team vault", "Hosts", "2", "SSH keys", "1")))
        // The first clickable node in depth-first order is taken to be Done. Its action is called
        // directly.
        nodes.first { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!.invoke()
        // Done sets result code 1000 and finishes the activity.
        assertEquals(1000, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withNothingSharedOnlyTheInvitationsAreTold() {
        // With one invitation and no sections, only the invitation line appears, and no text
        // mentions anything moved.
        val texts = show(1).texts()
        assertTrue(texts.toString(), "1 person has been invited to join your team vault" in texts)
        assertTrue(texts.none { it.contains("moved") })
    }
}
