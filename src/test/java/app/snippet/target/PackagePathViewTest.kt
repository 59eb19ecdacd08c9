/*
 * Drives the snippets list fragment in a bare Robolectric activity to check its package path
 * strip. At the root the strip holds no headers. After a package is opened it shows a root header,
 * a separator and the package name. After the first header is tapped it is empty again. The local
 * headers() helper reads header_text from each child of the path's items row, and gives an empty
 * list when that row is absent.
 */
package app.snippet.target

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PackagePathViewTest {

    @Test
    fun anOpenPackageShowsItsPathAndTheRootHeaderLeavesIt() {
        val ops = ServiceContainer.getInstance().snippetPackageDBAdapter.add(SnippetPackageDBModel("ops"))
        val fragment = SnippetsFragment()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val path = fragment.requireView().findViewById<ViewGroup>(R.id.package_path_container)!!
        fun headers() = path.findViewById<ViewGroup?>(R.id.package_path_items_lin_lay)?.let { items ->
            (0 until items.childCount).map { items.getChildAt(it).findViewById<TextView>(R.id.header_text)!!.text.toString() }
        }.orEmpty()
        // Posted main-looper tasks are run before the root state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), headers())

        fragment.openPackage(ops)
        assertEquals(listOf("Snippets", "❯", "ops"), headers())

        // Child 0 is the root header. Clicking it and idling returns to the root, where the
        // assertion below expects a single list row: the one package stored at the start.
        path.findViewById<ViewGroup>(R.id.package_path_items_lin_lay)!!.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), headers())
        assertEquals(1, fragment.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)!!.adapter!!.itemCount)
    }
}
