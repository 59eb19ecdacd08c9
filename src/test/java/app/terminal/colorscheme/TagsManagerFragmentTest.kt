/*
 * Tests TagsManagerFragment inside a bare activity with tags posted through the shared container's
 * API adapters. The create dialog is expected to reject an empty name and add a valid one. A swipe
 * is expected to remove a tag together with its host links. The fragment loads and saves off the
 * main thread, so the helpers poll with awaitMain and idle the main looper between checks instead
 * of idling once.
 */
package app.terminal.colorscheme

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import com.google.android.material.textfield.TextInputEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel
import listeners.OnChangeTagsListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TagsManagerFragmentTest {

    private val container = ServiceContainer.getInstance()
    /**
     * Filled by the listener's onTagRemoved, so the swipe test can wait until that callback has
     * fired.
     */
    private val removed = mutableListOf<String>()

    private fun open(): TagsManagerFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = TagsManagerFragment()
        fragment.setTagsListener(object : OnChangeTagsListener {
            override fun onTagSelectionChanged(tag: TagDBModel, isSelected: Boolean) {}
            override fun onTagChanged(tag: TagDBModel) {}
            override fun onTagRemoved(tag: TagDBModel) {
                removed += tag.title
            }
        }, emptyList())
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // open returns once the fragment has an adapter, or after the five-second limit of
        // awaitMain has passed.
        awaitMain { fragment.adapter != null }
        return fragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The repository works on the IO dispatcher: runs the main looper until the condition holds. */
    private fun awaitMain(condition: () -> Boolean) {
        // The deadline ends the loop even if the condition never holds; the caller's next
        // assertion then reports the failure.
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            // Sleeping gives the background work time to post its result, and idle() then runs
            // what it posted to the main looper.
            Thread.sleep(10)
            idle()
        }
    }

    private fun titles(fragment: TagsManagerFragment): List<String> {
        val recycler = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        // Laying out at 400 by 800 creates holders for the few rows these tests use. A row beyond
        // that height would have no holder, and the !! would throw.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 400, 800)
        return (0 until recycler.adapter!!.itemCount).map {
            recycler.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.title)!!.text.toString()
        }
    }

    private fun submitDialog(name: String): TextInputEditText {
        idle()
        // The newest dialog is taken, so this must run after the fragment has shown its dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val field = dialog.findViewById<TextInputEditText>(R.id.editTextDialog)!!
        // The error is cleared first, so the wait below can only see an error set by this submit.
        field.error = null
        field.setText(name)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A submit ends either with an error on the field or with the dialog closed, and the wait
        // stops at whichever comes first.
        awaitMain { field.error != null || !dialog.isShowing }
        return field
    }

    @Test
    fun newTagsNeedANameAndJoinTheList() {
        container.tagApiAdapter.postItem(TagDBModel("prod"))
        val fragment = open()
        assertEquals(listOf("prod"), titles(fragment))

        fragment.showCreateTagDialog()
        // An empty name is expected to keep the dialog open with this error text. The next
        // submitDialog call therefore reuses that same dialog for "web".
        assertEquals("Tag name is empty", submitDialog("").error.toString())
        submitDialog("web")

        // A valid name is expected to close the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("prod", "web"), titles(fragment))
        // The new tag is expected in the database as well as on screen.
        assertEquals(listOf("prod", "web"), container.tagDBAdapter.itemListWhichNotDeleted.map { it.title })
    }

    @Test
    fun aSwipedTagIsRemovedWithItsHostLinks() {
        val tagId = container.tagApiAdapter.postItem(TagDBModel("old"))
        // The tag gets one host link, so the count at the end also covers link removal.
        container.tagHostApiAdapter.postItem(TagHostDBModel(tagId, 7))
        val fragment = open()

        // onPrimaryAction at position 0 is the swipe on the only row. Its removal finishes off the
        // main thread, hence the wait for the callback.
        TagsItemTouchListener(fragment).onPrimaryAction(0)
        awaitMain { removed.isNotEmpty() }

        assertEquals(emptyList<String>(), titles(fragment))
        assertEquals(listOf("old"), removed)
        // Adding both counts lets one assertion show that neither the tag nor its host link
        // remains undeleted.
        assertEquals(0, container.tagDBAdapter.itemsCountWhichNotDeleted + container.tagHostDBAdapter.itemsCountWhichNotDeleted)
    }
}
