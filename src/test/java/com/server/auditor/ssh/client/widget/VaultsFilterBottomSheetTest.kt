/*
 * Checks the vaults filter sheet. A tap on a vault row switches that vault in the database and
 * asks for a reload, the last selected vault cannot be switched off, and closing the sheet applies
 * the filter and dismisses it. The sheet is shown in a bare activity, and idleUntil waits out its
 * Room reads and writes. The listener's callbacks are recorded in order in events, and each
 * vault's state is read back from the database rather than from the views.
 */
package com.server.auditor.ssh.client.widget

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.db.lastconnection.VaultEntity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.room.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VaultsFilterBottomSheetTest {

    /** The sheet reads and writes its vaults on Room's executor: runs the main looper until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        // Unlike an assert, this returns quietly after 20 seconds, so on a timeout it is the
        // following assertion or !! that fails.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun switchingAVaultOffReloadsTheListAndClosingAppliesTheFilter() {
        val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).vaultDao()
        runBlocking {
            // The database outlives a single test, so vaults other tests stored are removed first.
            dao.deleteAll()
            dao.insert(VaultEntity(name = "Personal", remoteId = 1, originalKey = 7, role = "Owner", isDefault = true, isChecked = true))
            dao.insert(VaultEntity(name = "Ops", remoteId = 2, originalKey = 42, role = "Owner", isDefault = false, isChecked = true))
        }
        val events = mutableListOf<String>()
        val listener = object : SelectionListener {
            override fun onFilterApplied() { events += "applied" }
            override fun onReloadRequested() { events += "reload" }
        }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val sheet = VaultsFilterBottomSheet(listener, true)
        sheet.show(activity.supportFragmentManager, "VaultSelectorBottomSheetDialogTag")
        idleUntil { sheet.view != null }
        val recycler = sheet.requireView().findViewById<RecyclerView>(R.id.vaults_recycler_view)!!
        // Looks only at rows already laid out, matched by their action_title text; a child without
        // that view makes the !! throw.
        fun rowOrNull(name: String) = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.action_title)!!.text == name }
        fun row(name: String) = rowOrNull(name)!!
        idleUntil { rowOrNull("Ops") != null }
        // Reads every vault from the database on each call and takes the first with that name.
        fun selected(name: String) = runBlocking { dao.getAll() }.first { it.name == name }.isSelected

        row("Ops").performClick()
        // The tap is handled on Room's executor, so the test waits for the callback before reading
        // the database.
        idleUntil { events.isNotEmpty() }
        assertFalse(selected("Ops"))
        assertEquals(listOf("reload"), events)

        // The personal vault is the only one left on, so switching it off is refused.
        row("Personal").performClick()
        // A second event of any kind marks the refused tap as handled, after which Personal must
        // still be selected.
        idleUntil { events.size == 2 }
        assertTrue(selected("Personal"))

        sheet.requireView().findViewById<android.view.View>(R.id.close_button)!!.performClick()
        // events is not empty here, so last() cannot throw; the wait ends once the close has
        // reported "applied".
        idleUntil { events.last() == "applied" }
        assertEquals("applied", events.last())
        // The dismissal may still be in progress, so either state counts as closed.
        assertTrue(sheet.isRemoving || !sheet.isAdded)
    }
}
