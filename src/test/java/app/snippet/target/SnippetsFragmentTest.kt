/*
 * Checks the snippets list fragment: package rows and loose snippet rows, snippet taps reported to
 * the listener, opening a package and leaving it with back, and sorting. show() sets the listener
 * and then attaches the fragment to a bare activity. rows() idles the main looper and forces a 480
 * by 800 measure and layout, so RecyclerView children exist before they are read. texts() renders
 * each row as its title, followed by the footer in parentheses when the row has one.
 */
package app.snippet.target

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SnippetsFragmentTest {

    private val container = ServiceContainer.getInstance()
    private val fragment = SnippetsFragment()
    private val clicked = mutableListOf<Long>()

    private fun show(): RecyclerView {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The listener collects the id of each tapped snippet. The first test compares these with
        // the id that add() returned.
        fragment.setListener { clicked += it }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return rows()
    }

    private fun rows(): RecyclerView {
        shadowOf(Looper.getMainLooper()).idle()
        return fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.apply {
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 800)
        }
    }

    private fun RecyclerView.texts() = (0 until childCount).map { i ->
        val row = getChildAt(i)
        val title = row.findViewById<TextView>(R.id.title)!!.text
        row.findViewById<TextView>(R.id.footer)?.let { "$title (${it.text})" } ?: title.toString()
    }

    @Test
    fun packagesOpenAndSnippetTapsReachTheDrawer() {
        val ops = container.snippetPackageDBAdapter.add(SnippetPackageDBModel("ops"))
        container.snippetDBAdapter.add(SnippetDBModel("uptime", "uptime", false).apply { packageId = ops })
        val df = container.snippetDBAdapter.add(SnippetDBModel("df", "df -h", false))
        container.snippetDBAdapter.add(SnippetDBModel("Backup", "tar", false))

        val list = show()
        // The package row comes first with its count footer, then the two loose snippets with
        // Backup before df. The snippet inside the package is not listed at the root.
        assertEquals(listOf("ops (1 snippet)", "Backup", "df"), list.texts())
        list.getChildAt(2).performClick()
        assertEquals(listOf(df), clicked)

        // The package is opened by clicking the row's clickable_layout child.
        list.getChildAt(0).findViewById<View>(R.id.clickable_layout)!!.performClick()
        assertEquals(listOf("uptime"), rows().texts())
        // Inside a package, the back call returns false and the list returns to the three root
        // rows. At the root, the same call returns true.
        assertFalse(fragment.onBackPressedHandled())
        assertEquals(3, rows().childCount)
        assertTrue(fragment.onBackPressedHandled())
    }

    @Test
    fun sortByDateShowsNewestFirst() {
        container.snippetDBAdapter.add(SnippetDBModel("b-first", "ls", false))
        container.snippetDBAdapter.add(SnippetDBModel("a-second", "pwd", false))
        show()
        // Sorted by date, the later-added snippet comes first. Sorted by name the order stays the
        // same, because a-second sorts before b-first alphabetically.
        fragment.sortHolder.applySort(R.id.sort_type_by_date)
        assertEquals(listOf("a-second", "b-first"), rows().texts())
        fragment.sortHolder.applySort(R.id.sort_type_by_name)
        assertEquals(listOf("a-second", "b-first"), rows().texts())
    }
}
