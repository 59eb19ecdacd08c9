/*
 * Checks how row holders route taps to an InteractListener, which here records each callback and
 * its adapter position in events. showList hosts a holder type in a three-row RecyclerView laid
 * out at a fixed size, so every row has a child view. Each test clicks views by id inside a chosen
 * row. The last test uses a holder that was never attached to a list, to show that its click
 * reaches no callback.
 */
package app.ui.holders

import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ActionBinding
import app.quaviria.CheckedChangeListener
import app.quaviria.InteractListener
import com.server.auditor.ssh.client.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ClickRoutingTest {

    private val context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()

    private val listener = object : InteractListener {
        // Each callback records its kind and position. The long and touch callbacks return true to
        // report the event as handled.
        override fun onItemClick(position: Int, listener: CheckedChangeListener?) {
            events.add("click $position")
        }

        override fun onItemLongClick(position: Int, listener: CheckedChangeListener?): Boolean {
            events.add("long $position")
            return true
        }

        override fun onItemTouch(position: Int, point: Point?, listener: CheckedChangeListener?): Boolean {
            events.add("touch $position")
            return true
        }
    }

    private fun <H : RecyclerView.ViewHolder> showList(create: (ViewGroup) -> H): RecyclerView {
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<H>() {
            // Three rows, each bound with nothing, so the holders differ only by the position the
            // list gives them.
            override fun getItemCount() = 3
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = create(parent)
            override fun onBindViewHolder(holder: H, position: Int) {}
        }
        // Exact specs of 480 by 800 leave room for all three rows, so getChildAt can reach index
        // 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // Idling the main looper runs any work that layout posted before the test starts clicking.
        ShadowLooper.idleMainLooper()
        return list
    }

    @Test
    fun tapOnARowReportsItsPosition() {
        val list = showList { ActionHolder(ActionBinding.inflate(android.view.LayoutInflater.from(context), it, false), listener) }
        // The tap goes to the clickable_layout view of the third row, and the listener is expected
        // to hear position 2.
        list.getChildAt(2)!!.requireViewById<View>(R.id.clickable_layout).performClick()
        assertEquals(listOf("click 2"), events)
    }

    @Test
    fun checkerTapLongPressAndRowTapGoToTheirOwnCallbacks() {
        val list = showList { parent ->
            val row = FrameLayout(parent.context)
            // The row is built by hand with just the two views the test clicks, so no layout file
            // is inflated.
            row.addView(View(parent.context).apply { id = R.id.checkLayoutFlipAnimation })
            row.addView(View(parent.context).apply { id = R.id.clickable_layout })
            object : BaseItemHolder(row, listener) {
                override fun bindContent(content: Any?, isSelected: Boolean) {}
            }
        }
        val row = list.getChildAt(1)!!
        row.requireViewById<View>(R.id.checkLayoutFlipAnimation).performClick()
        row.requireViewById<View>(R.id.clickable_layout).performLongClick()
        row.requireViewById<View>(R.id.clickable_layout).performClick()
        // The three actions on row 1 are expected to leave exactly these three events, in this
        // order.
        assertEquals(listOf("long 1", "touch 1", "click 1"), events)
    }

    @Test
    fun tapOnARowNoLongerInTheListIsDropped() {
        // This holder is never attached through an adapter, so it has no adapter position, and its
        // click is expected to record nothing.
        val holder = ItemClickHolder(
            FrameLayout(context).apply { addView(View(context).apply { id = R.id.clickable_layout }) },
            listener
        )
        holder.itemView.requireViewById<View>(R.id.clickable_layout).performClick()
        assertEquals(emptyList<String>(), events)
    }
}
