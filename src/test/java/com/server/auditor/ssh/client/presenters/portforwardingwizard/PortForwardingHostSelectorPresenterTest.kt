/*
 * Runs PortForwardingHostSelectorPresenter against real database rows: a group "prod" holding host
 * "db", and an ungrouped host "web". The view records each list it gets as one string, with groups
 * in brackets, along with group levels, the picked host and closing. The test opens the group,
 * picks its host, then returns to the root and checks the whole sequence.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import android.os.Bundle
import android.os.Looper
import app.di.ServiceContainer
import app.quaviria.ContainerItem
import app.quaviria.GroupItem
import app.quaviria.HostItem
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingHostSelectorView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import navargs.PortForwardingHostSelectorArgs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PortForwardingHostSelectorPresenterTest {

    /**
     * The app's ServiceContainer, whose adapters hold the rows the presenter reads.
     */
    private val c = ServiceContainer.getInstance()
    private val shown = mutableListOf<String>()

    private val view = object : PortForwardingHostSelectorView {
        override fun initView() {}
        override fun initPathViewManager() {}
        override fun updateContainers(containersList: List<ContainerItem>) {
            // Groups show as "[title]" and hosts by alias; any other ContainerItem fails the cast.
            shown += containersList.joinToString { if (it is GroupItem) "[${it.group.title}]" else (it as HostItem).host.alias }
        }
        override fun updateGroupPath(groupId: Long) { shown += "level $groupId" }
        override fun showGetDataFailedError() {}
        override fun closeScreen() { shown += "closed" }
        override fun finishWithSelectedHost(hostId: Long) { shown += "host $hostId" }
    }

    @Test
    fun groupsOpenAndAHostTapPicksIt() {
        val prod = c.groupDbAdapter.add(GroupDBModel("prod", null))
        val db = c.hostsDbAdapter.add(HostDBModel("db", "10.0.0.5", prod))
        c.hostsDbAdapter.add(HostDBModel("web", "web.local", null))
        val args = PortForwardingHostSelectorArgs.fromBundle(Bundle().apply {
            putParcelable("wizardData", PortForwardingWizardData(0))
        })
        val presenter = PortForwardingHostSelectorPresenter(args)
        presenter.attachView(view)
        idle()
        // At the root, position 0 is the "prod" group; opening it shows "db" and the group's
        // level.
        presenter.selectGroup(0)
        idle()
        // Inside the group, position 0 is host "db", so the same call picks it and the view gets
        // "host" with its id.
        presenter.selectGroup(0)
        idle()
        // selectHost with -1 brings the root list back at level -1, the last two recorded entries.
        presenter.selectHost(-1L)
        idle()

        // The root level is reported as -1 and a group level by the group's id.
        assertEquals(listOf("[prod], web", "level -1", "db", "level $prod", "host $db", "[prod], web", "level -1"), shown)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
