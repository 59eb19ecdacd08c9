/*
 * Checks SshKeyHostSelectorPresenter on a stored group "lab" that holds host "web.local". Without
 * a key, picking the group opens it and picking the host returns it. With a key, picking the host
 * hands the key and the host to the export. Both presenters share one recording view, so calls
 * holds both runs in order.
 */
package com.server.auditor.ssh.client.presenters.sshkey

import android.os.Looper
import app.di.ServiceContainer
import app.quaviria.GroupItem
import app.quaviria.HostItem
import com.server.auditor.ssh.client.contracts.sshkey.SshKeyHostSelectorView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SshKeyHostSelectorPresenterTest {

    private val calls = mutableListOf<String>()
    private var rows: List<*> = emptyList<Any>()

    /**
     * Keeps only the latest rows shown, which tap() searches, and logs the three outcomes as text.
     */
    private val view = object : SshKeyHostSelectorView {
        override fun setupViews() {}
        override fun showGetDataError() {}
        override fun showContainers(containersList: List<*>) { rows = containersList }
        override fun setupHostListAsync() {}
        override fun setSelectedHost(hostId: Long) { calls += "group $hostId" }
        override fun navigateToExport(sshKeyDBModel: SshKeyDBModel, hostId: Long) { calls += "export ${sshKeyDBModel.label} $hostId" }
        override fun returnHostResult(hostId: Long) { calls += "host $hostId" }
        override fun closeIfNoBackStack() {}
    }

    private fun tap(title: String, presenter: SshKeyHostSelectorPresenter) {
        // Picks the row by a host item's host value or a group item's title; a title that is not
        // found gives index -1.
        presenter.onGroupSelected(rows.indexOfFirst { (it as? HostItem)?.host?.host == title || (it as? GroupItem)?.group?.title == title })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun opensAGroupAndReturnsTheHostPickedOrHandsTheKeyToTheExport() {
        val c = ServiceContainer.getInstance()
        val group = GroupDBModel("lab", null).also { c.groupDbAdapter.add(it) }
        // Stored with the group's database id, which places the host in that group.
        val host = HostDBModel("web", "web.local", group.idInDatabase).also { c.hostsDbAdapter.add(it) }

        val picker = SshKeyHostSelectorPresenter(null, null)
        picker.attachView(view)
        shadowOf(Looper.getMainLooper()).idle()
        tap("lab", picker)
        tap("web.local", picker)

        val exporter = SshKeyHostSelectorPresenter(SshKeyDBModel("laptop", null, "private", "public"), null)
        exporter.attachView(view)
        shadowOf(Looper.getMainLooper()).idle()
        tap("lab", exporter)
        tap("web.local", exporter)

        // Each run starts with group -1 on attach, then the opened group's id; the host tap gives
        // host <id> for the picker and export laptop <id> for the presenter built with the key.
        assertEquals(listOf("group -1", "group ${group.idInDatabase}", "host ${host.idInDatabase}",
            "group -1", "group ${group.idInDatabase}", "export laptop ${host.idInDatabase}"), calls)
    }
}
