/*
 * Maintains a breadcrumb bar of nested groups inside a parent layout. setCurrentGroup either
 * detaches and hides the scroll view for null or -1, or builds pathIds root-first by following
 * parent links through GroupDBAdapter and redraws the crumbs. The crumbs are a home "all hosts"
 * entry, then a separator and a clickable header per group, each tagged with a PathTag carrying
 * the group id for the shared click listener. navigateUp works by clicking the crumb before the
 * last one. The parent layout gets a LayoutTransition that fades and scales the scroll view as it
 * is added or removed.
 */
package app.snippet.target

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import paths.PathState
import tags.PathTag
import tags.PathTagImpl
import themes.resolveColor
import java.util.LinkedList

internal class GroupPathView(
    private val context: Context?,
    private val mPathParentLayout: ViewGroup,
    private val itemClickListener: View.OnClickListener?,
    private val groupDBAdapter: GroupDBAdapter
) {
    /**
     * Pairs each drawn crumb with its group id, -1 for home; rebuilt on every redraw.
     */
    private val viewPositions = ArrayList<PathState>()
    /**
     * Ancestor chain of the current group, root first and current group last; empty at the root.
     */
    private val pathIds = LinkedList<Long>()
    private val pathView: View
    private val itemsContainer: LinearLayout
    private val scrollView: View

    init {
        // With a non-null root, inflate attaches the layout to mPathParentLayout and returns that
        // parent, so the lookups below search the parent.
        pathView = View.inflate(context, R.layout.host_selection_path_view, mPathParentLayout)
        itemsContainer =
            pathView.findViewById<View>(R.id.host_selection_path_items_lin_lay) as LinearLayout
        scrollView = pathView.findViewById<View>(R.id.host_selection_path_horizontal_ScrollView)!!
        // Posting installs the layout transition after construction, once the scroll view's
        // message queue runs.
        scrollView.post { animateInitialLayout() }
    }


    private fun animateInitialLayout() {
        animateLayoutChanges(mPathParentLayout)
    }

    /**
     * Example: group 7 whose parent is 3, whose parent is null, gives pathIds [3, 7]; the walk
     * also stops at a group the adapter cannot find.
     */
    private fun buildPath(groupId: Long?) {
        pathIds.clear()

        var tmpId: Long? = groupId

        if (tmpId == null) {
            return
        }

        while (tmpId != null) {
            pathIds.add(0, tmpId)
            tmpId = groupDBAdapter.getItemByLocalId(tmpId)?.parentGroupId
        }
    }

    private fun addViewPosition(v: View, groupId: Long) {
        val state = PathState(v, groupId)
        viewPositions.add(state)
    }

    private fun createSeparator(): View {
        val view = View.inflate(context, R.layout.item_header_groups_path, null)
        view.isClickable = false
        val headerText =
            view.findViewById<View>(R.id.header_text) as TextView
        headerText.text = "\u276F"
        headerText.setTypeface(null, Typeface.NORMAL)
        headerText.textSize = 12f
        headerText.setTextColor(view.context.resolveColor(R.attr.colorPrimary))
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        // 10dp in pixels, e.g. density 2.0 gives 20px top and bottom padding; the cast above
        // requires context to be an Activity.
        val dp = (10f * displayMetrics.density).toInt()
        headerText.setPadding(0, dp, 0, dp)
        return view
    }

    /**
     * A null model makes the home crumb, whose tag keeps no id; an empty title falls back to the
     * default string with the layout's own typeface and colour.
     */
    private fun createGroupHeader(model: GroupDBModel?): View {
        val view = View.inflate(context, R.layout.item_header_packages_path, null)
        if (model == null) {
            val headerText =
                view.findViewById<View>(R.id.header_text) as TextView
            headerText.setText(R.string.all_hosts)
            headerText.setTextColor(view.context.resolveColor(R.attr.colorPrimary))
        } else {
            if (TextUtils.isEmpty(model.title)) {
                val headerText =
                    view.findViewById<View>(R.id.header_text) as TextView
                headerText.setText(R.string.default_string)
            } else {
                val headerText =
                    view.findViewById<View>(R.id.header_text) as TextView
                headerText.text = model.title
                headerText.setTypeface(null, Typeface.NORMAL)
                headerText.setTextColor(view.context.resolveColor(R.attr.colorPrimary))
            }
        }

        val tag: PathTag = PathTagImpl()
        view.setOnClickListener(itemClickListener)

        if (model != null) {
            tag.id = model.idInDatabase
        }


        view.tag = tag
        return view
    }

    private fun redrawPath() {
        // Models are looked up in pathIds order; a null entry marks an id the adapter could not
        // find and is skipped below.
        val models = collectPathModels()

        if (context == null) {
            return
        }
        itemsContainer.removeAllViews()
        viewPositions.clear()

        val homePathItem = createGroupHeader(null)
        itemsContainer.addView(homePathItem)
        addViewPosition(homePathItem, -1)

        var view: View
        for (i in models.indices) {
            val model = models[i] ?: continue
            view = createGroupHeader(model)
            // Children end up as [home, sep, g1, sep, g2, ...], the layout navigateUp depends on.
            itemsContainer.addView(createSeparator())
            itemsContainer.addView(view)
            addViewPosition(view, model.idInDatabase)
            // Animates scrollX to the container's width from its last layout pass.
            ObjectAnimator.ofInt(
                scrollView,
                "scrollX",
                *intArrayOf(itemsContainer.width)
            ).start()
        }
        // Re-attaches the scroll view if setCurrentGroup removed it, which plays the APPEARING
        // animation.
        if (scrollView.parent == null) {
            mPathParentLayout.addView(scrollView, 0)
        }
    }

    private fun collectPathModels(): List<GroupDBModel?> {
        val models = ArrayList<GroupDBModel?>()
        for (groupId in pathIds) {
            val groupDBModel = groupDBAdapter.getItemByLocalId(groupId)
            models.add(groupDBModel)
        }
        return models
    }

    private fun animateLayoutChanges(group: ViewGroup) {
        val layoutTransition = LayoutTransition()
        run {
            val appearing = AnimatorSet()
            appearing.setDuration(PATH_ANIMATION_DURATION).playTogether(
                ObjectAnimator.ofFloat(scrollView, "alpha", 0.5f, 1f),
                ObjectAnimator.ofFloat(scrollView, "scaleY", 0f, 1f)
            )
            layoutTransition.setAnimator(LayoutTransition.APPEARING, appearing)
        }
        run {
            val disappearing = AnimatorSet()
            disappearing.setDuration(PATH_ANIMATION_DURATION).playTogether(
                ObjectAnimator.ofFloat(scrollView, "alpha", 1f, 0.5f),
                ObjectAnimator.ofFloat(scrollView, "scaleY", 1f, 0f)
            )
            disappearing.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // Empties the crumbs when the bar is animated out at the root, so stale items
                    // are not shown when it reappears.
                    if (pathIds.isEmpty()) {
                        itemsContainer.removeAllViews()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, disappearing)
        }

        // Zero delays start both animations at once.
        layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0L)
        layoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0L)
        group.layoutTransition = layoutTransition
    }

    fun navigateUp(): Boolean {
        var result: Boolean
        // Example: [home, sep, g1, sep, g2] has 5 children, so index 2 clicks g1; with only g1
        // shown, index 0 clicks home. Returns true when there is nothing to go up to, false after
        // a click.
        if (pathIds.isEmpty() || itemsContainer.childCount < 3) {
            result = true
        } else {
            itemsContainer.getChildAt(itemsContainer.childCount - 3).performClick()
            result = false
        }
        return result
    }

    fun setCurrentGroup(groupId: Long?) {
        // -1 is the id redrawPath gives the home crumb.
        if (groupId == null || groupId == -1L) {
            if (scrollView.parent != null) {
                mPathParentLayout.removeView(scrollView)
            }
            // Cleared right after removeView, before the DISAPPEARING animation ends, so its end
            // listener sees the empty path.
            pathIds.clear()
            scrollView.visibility = View.GONE
        } else {
            scrollView.visibility = View.VISIBLE
            buildPath(groupId)
            redrawPath()
        }
    }

    companion object {
        private const val PATH_ANIMATION_DURATION = 300L
    }
}
