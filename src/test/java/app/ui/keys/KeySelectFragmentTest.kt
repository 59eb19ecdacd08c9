/*
 * Checks that KeySelectFragment lists only the keys of the current vault. One key is posted
 * plainly and one with encryptedWith set, and only the first is expected among the rows. Rows are
 * read by hand through the KeyListAdapter: a holder is created and bound for each position, and
 * its header text is read.
 */
package app.ui.keys

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeySelectFragmentTest {

    @Test
    fun thePickerListsTheKeysOfTheCurrentVaultOnly() {
        val container = ServiceContainer.getInstance()
        container.sshKeyApiAdapter.postItem(SshKeyDBModel("home", null, "private", "public"))
        // Setting encryptedWith is the only difference from home, and the test expects this key
        // not to be listed.
        container.sshKeyApiAdapter.postItem(SshKeyDBModel("team", null, "private", "public").apply { encryptedWith = 7L })
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = KeySelectFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val recycler = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        val adapter = recycler.adapter as KeyListAdapter
        // Binding each position into a new holder reads every row without depending on which rows
        // layout would create.
        val labels = (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            holder.itemView.findViewById<android.widget.TextView>(R.id.header_text)!!.text.toString()
        }
        // The filter keeps only the two labels this test posted, so headers or other rows do not
        // affect the result.
        assertEquals(listOf("home"), labels.filter { it == "home" || it == "team" })
    }
}
