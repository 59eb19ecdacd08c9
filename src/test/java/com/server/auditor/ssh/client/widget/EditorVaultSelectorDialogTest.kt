/*
 * Checks the vault picker used to move an item: which vaults it lists, which one it marks as
 * current, and which clicks it turns into a selection. Vaults are first written to the Room
 * database. The dialog is then shown in a bare activity, and the test waits for its list to load
 * because Room reads off the main thread. A listener records each selection, and the single
 * recorded selection is checked field by field.
 */
package com.server.auditor.ssh.client.widget

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.db.lastconnection.VaultEntity
import app.selection.HostGroupSelection
import app.vault.ui.VaultSelectorItem
import app.vaultselector.VaultSelectorArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.room.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditorVaultSelectorDialogTest {

    @Test
    fun movePicksAnOwnedVaultAndMemberVaultsStayDisabled() {
        // The Room database is an app-wide instance reached through the application context.
        val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).vaultDao()
        runBlocking {
            // The four vaults cover the cases: the default owned vault, another owned vault, a
            // vault held as a member, and an owned vault that is not checked.
            dao.insert(VaultEntity(name = "Personal", remoteId = 1, originalKey = 7, role = "Owner", isDefault = true, isChecked = true))
            dao.insert(VaultEntity(name = "Ops", remoteId = 2, originalKey = 42, role = "Owner", isDefault = false, isChecked = true))
            dao.insert(VaultEntity(name = "Shared", remoteId = 3, originalKey = 43, role = "Member", isDefault = false, isChecked = true))
            dao.insert(VaultEntity(name = "Locked", remoteId = 4, originalKey = 44, role = "Owner", isDefault = false, isChecked = false))
        }
        val picked = mutableListOf<HostGroupSelection>()
        val listener = object : VaultSelectionListener {
            override fun onTargetVaultSelected(selection: HostGroupSelection) {
                picked += selection
            }
        }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The args carry no current selection and the action "Move", which comes back in the
        // selection.
        val dialog = EditorVaultSelectorDialog(VaultSelectorArgs.create(null, "Move"), false, listener)
        dialog.show(activity.supportFragmentManager, "EditorVaultSelectorBottomSheetDialogTag")
        shadowOf(Looper.getMainLooper()).idle()
        val recycler = dialog.requireView().findViewById<RecyclerView>(R.id.vaults_recycler_view)!!
        // The vaults are read on Room's executor and come back on the main thread.
        val deadline = System.currentTimeMillis() + 20_000
        // Polls in 10 ms steps for up to 20 seconds until the adapter has rows; one more idle
        // afterwards lets remaining posted work bind the views.
        while (recycler.adapter!!.itemCount == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Every position must have a laid-out view holder, or the !! throws.
        val rows = (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!! }
        // Only rows with a vault name view count as vault rows; other rows in the list are
        // skipped.
        val vaultRows = rows.filter { it.itemView.findViewById<android.view.View?>(R.id.vault_name) != null }
        val names = vaultRows.map { it.itemView.findViewById<android.widget.TextView>(R.id.vault_name)!!.text.toString() }
        // The locked vault's items are hidden, so it is no target; the personal vault is where the
        // entity is now.
        assertEquals(listOf("Personal", "Ops", "Shared"), names)
        // The default vault, listed first, shows the selected icon.
        assertEquals(android.view.View.VISIBLE, vaultRows[0].itemView.findViewById<android.view.View>(R.id.selected_icon)!!.visibility)

        // The member vault is clicked first and must produce no selection; the owned vault Ops is
        // clicked second.
        vaultRows[2].itemView.performClick()
        vaultRows[1].itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, picked.size)
        // targetVaultId must be 42, the originalKey given to Ops, not its remoteId of 2.
        assertEquals(42L, picked[0].targetVaultId)
        assertEquals("Move", picked[0].action)
        assertTrue(picked[0].isMoveFlow)
        assertEquals("Ops", picked[0].vaultName)
    }
}
