/*
 * Hosts the run-target fragment inside a plain activity whose layout supplies a TabLayout with id
 * tabLayout and a sized frame for the fragment. It then checks which hosts a Run reports through
 * the selection listener. Each call to callback b is recorded in runs as its boolean plus the host
 * ids; callback a is ignored. One test selects a single host and expects one recorded run. The
 * other selects two hosts without a Pro account and expects no run, with an onboarding activity
 * started instead.
 */
package app.snippet.target

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import com.google.android.material.tabs.TabLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SnippetTargetFragmentTest {

    private val container = ServiceContainer.getInstance()
    private val runs = mutableListOf<Pair<Boolean, List<Int>>>()
    /**
     * The listener is set when the test instance is built, before show() attaches the fragment.
     */
    private val fragment = SnippetTargetFragment().apply {
        setSelectionListener(object : SnippetTargetFragment.SelectionListener {
            override fun a(listOfSelectedHostId: ArrayList<Int>) {}
            override fun b(z: Boolean, associateHostIds: ArrayList<Int>) {
                runs += z to associateHostIds.toList()
            }
        })
    }
    private lateinit var activity: AppCompatActivity

    /**
     * Each host is linked to its own new remote config. The return value is the id that add()
     * gives back for the host.
     */
    private fun sshHost(title: String): Long = container.hostDBAdapter.add(
        HostDBModel(title, "$title.example", null).apply {
            sshConfigId = container.sshConfigDBAdapter.add(SshRemoteConfigDBModel())
        })

    /** The drawer's tab strip and the screen's place, then the screen for one snippet. */
    private fun show(): RecyclerView {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val page = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(TabLayout(activity).apply { id = R.id.tabLayout })
            // The frame gets a fixed 480 by 800 size, so the host list lays out rows that row()
            // can find.
            addView(page, LinearLayout.LayoutParams(480, 800))
        })
        val snippet = container.snippetDBAdapter.add(SnippetDBModel("uptime", "uptime", true))
        // The snippet is read back by its local id and handed to the fragment before the fragment
        // is attached.
        fragment.setSnippet(SnippetItem(container.snippetDBAdapter.getItemByLocalId(snippet)))
        activity.supportFragmentManager.beginTransaction().add(page.id, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment.requireView().findViewById(R.id.recycler_view)!!
    }

    /**
     * first() fails the test if no laid-out row carries the title.
     */
    private fun RecyclerView.row(title: String): View = (0 until childCount).map { getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.title)!!.text == title }

    private fun run() {
        fragment.requireView().findViewById<Button>(R.id.run_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pickingAHostRunsTheSnippetOnIt() {
        val web = sshHost("web")
        sshHost("db")
        val rows = show()
        // Showing the run page leaves the tab strip visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tabLayout)!!.visibility)

        rows.row("web").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val runButton = fragment.requireView().findViewById<Button>(R.id.run_button)!!
        // The run button's grandparent is the container that must become visible once a host is
        // chosen.
        assertEquals(View.VISIBLE, (runButton.parent.parent as View?)!!.visibility)
        run()
        // The snippet's own close-after-run setting comes with the chosen host.
        assertEquals(listOf(true to listOf(web.toInt())), runs)
    }

    @Test
    fun withoutProOnlyOneHostRunsAndMoreOpenOnboarding() {
        sshHost("web")
        sshHost("db")
        val rows = show()
        rows.row("web").performClick()
        // A second host is selected without the Pro account type that RunSnippetTest writes, so
        // this run goes to onboarding.
        rows.row("db").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        run()
        // No callback fires. Instead, an onboarding activity is started for result from the host
        // activity.
        assertTrue(runs.isEmpty())
        assertEquals(OnboardingActivity::class.java.name,
            shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }
}
