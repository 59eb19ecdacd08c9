/*
 * Shows a horizontal breadcrumb of snippet packages inside the given parent layout: a root header,
 * then a separator and a header for each package. setCurrentPackage drives it: a real id rebuilds
 * the id stack and the header views from the database adapter, while null or -1 removes the scroll
 * view and empties the stack. The parent's layout transition animates the scroll view in and out.
 * Header holders are kept so callers can find one by its view and scale it.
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
import app.hostmenu.PopupWindowUtils
import app.hostmenu.ThemeUtils
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import tags.PathTagImpl
import java.util.LinkedList

class PackagePathView(
    private val context: Context?,
    private val mPathParentLayout: ViewGroup,
    private val clickListener: View.OnClickListener?,
    private val dragListener: View.OnDragListener?,
    private val packageDBAdapter: SnippetPackageDBAdapter
) {
    private val pathItemsLayout: LinearLayout
    private val scrollView: View
    /**
     * Holders for the header views now shown, root first and in layout order; separators get none.
     */
    private val pathViewHolders = ArrayList<HeaderScaleAnimator>()
    /**
     * Package ids with the root end first; an empty stack means the path is at the root.
     */
    private val packageStack = LinkedList<Long>()

    init {
        // Inflating with a parent attaches the layout to it and returns the parent, so both
        // lookups below search the parent.
        val root = View.inflate(context, R.layout.package_path_view, mPathParentLayout)
        pathItemsLayout = root.findViewById<LinearLayout>(R.id.package_path_items_lin_lay)!!
        scrollView = root.findViewById<View>(R.id.host_package_path_horizontal_ScrollView)!!
        scrollView.visibility = View.VISIBLE
        // Posted to the view's message queue so the transition is installed after construction
        // finishes.
        scrollView.post { setupLayoutTransition(mPathParentLayout) }
    }


    /**
     * Each id goes to the front of the stack; a stored package makes -1 the next id, and the loop
     * ends once a lookup returns null. Example: package 7 stored and -1 not found gives [-1, 7].
     */
    private fun buildPathStack(packageId: Long?) {
        packageStack.clear()
        if (packageId == null) return

        var currentId: Long? = packageId
        while (currentId != null) {
            packageStack.add(0, currentId)
            // An existing package is placed directly under the root entry (-1).
            currentId = if (packageDBAdapter.getItemByLocalId(currentId) != null) {
                -1L
            } else {
                null
            }
        }
    }

    private fun addPathViewHolder(view: View, stableId: Long) {
        val holder = HeaderScaleAnimator(view, stableId)
        pathViewHolders.add(holder)
    }

    private fun createSeparatorView(): View {
        val separator = View.inflate(context, R.layout.item_header_groups_path, null)
        separator.isClickable = false
        val separatorText = separator.findViewById<TextView>(R.id.header_text)!!
        separatorText.text = "❯"
        separatorText.setTypeface(null, Typeface.NORMAL)
        separatorText.textSize = 12f
        separatorText.setTextColor(
            PopupWindowUtils.getAttributeColor(
                separator.context,
                R.attr.colorPrimary
            )
        )

        // The cast requires the context to be an Activity; any other context type throws
        // ClassCastException here.
        val dm = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(dm)

        // Converts 10 dp to pixels: at density 2.0 this gives 20 px of padding above and below.
        val paddingPx = (DEFAULT_PADDING * dm.density).toInt()
        separatorText.setPadding(0, paddingPx, 0, paddingPx)

        return separator
    }


    private fun createHeaderView(pkg: SnippetPackageDBModel?): View {
        val headerView = View.inflate(context, R.layout.item_header_packages_path, null)

        // Only the root header is wired to the click and drag listeners here.
        if (pkg == null) {
            val textView = headerView.findViewById<TextView>(R.id.header_text)!!
            textView.setText(R.string.package_root_navigation_title)
            textView.setTextColor(
                PopupWindowUtils.getAttributeColor(
                    headerView.context,
                    R.attr.colorPrimary
                )
            )
            headerView.setOnClickListener(clickListener)
            headerView.setOnDragListener(dragListener)
        } else {
            // A package without a label shows the default string instead.
            if (TextUtils.isEmpty(pkg.label)) {
                (headerView.findViewById<View>(R.id.header_text) as TextView)
                    .setText(R.string.default_string)
            } else {
                val headerText = headerView.findViewById<TextView>(R.id.header_text)!!
                headerText.text = pkg.label
                headerText.setTypeface(null, Typeface.NORMAL)
                headerText.setTextColor(ThemeUtils.resolveThemeColor(context, android.R.attr.textColor))

            }
        }

        // The tag carries the package's database id; the root header's tag keeps its default id.
        val tag = PathTagImpl()
        pkg?.let { tag.id = it.idInDatabase }
        headerView.tag = tag

        return headerView
    }

    private fun rebuildPathViews() {
        // The lookups run before the null-context check, so the adapter is queried even when
        // nothing is drawn.
        val packages = loadPackagesFromStack()
        if (context == null) return

        // Clears the old headers and holders so the path is redrawn from scratch on each call.
        pathItemsLayout.removeAllViews()
        pathViewHolders.clear()

        val rootHeaderView = createHeaderView(null)
        pathItemsLayout.addView(rootHeaderView)
        addPathViewHolder(rootHeaderView, -1L)

        for (pkg in packages) {
            // Null entries, such as ids the adapter cannot find, get no separator or header.
            if (pkg != null) {
                val headerView = createHeaderView(pkg)
                pathItemsLayout.addView(createSeparatorView())
                pathItemsLayout.addView(headerView)
                addPathViewHolder(headerView, pkg.idInDatabase)
                // Scrolls toward the layout's width to bring the newest header into view.
                val animator = ObjectAnimator.ofInt(
                    scrollView, "scrollX", pathItemsLayout.width
                )
                animator.start()
            }
        }

        // Puts the scroll view back at the front of the parent after setCurrentPackage removed it,
        // which plays the appearing animation.
        if (scrollView.parent == null) {
            mPathParentLayout.addView(scrollView, 0)
        }
    }

    private fun loadPackagesFromStack(): List<SnippetPackageDBModel?> {
        val packages = ArrayList<SnippetPackageDBModel?>()
        for (packageId in packageStack) {
            // Keeps one entry per stack id, null when no package is stored, so positions match the
            // stack.
            val pkg = packageDBAdapter.getItemByLocalId(packageId) as SnippetPackageDBModel?
            packages.add(pkg)
        }
        return packages
    }

    /**
     * Both animations fade between half and full opacity while scaling the height from or to zero
     * over 300 ms, with no start delay.
     */
    private fun setupLayoutTransition(parentGroup: ViewGroup) {
        val layoutTransition = LayoutTransition()

        val appearingAnimatorSet = AnimatorSet()
        val appearAnimMain = ObjectAnimator.ofFloat(scrollView, "alpha", 0.5f, 1.0f)
        val appearAnimSecondary = ObjectAnimator.ofFloat(scrollView, "scaleY", 0f, 1f)
        appearingAnimatorSet.setDuration(300).playTogether(appearAnimMain, appearAnimSecondary)
        layoutTransition.setAnimator(LayoutTransition.APPEARING, appearingAnimatorSet)

        val disappearingAnimatorSet = AnimatorSet()
        val disappearAnimMain = ObjectAnimator.ofFloat(scrollView, "alpha", 1.0f, 0.5f)
        val disappearAnimSecondary = ObjectAnimator.ofFloat(scrollView, "scaleY", 1f, 0f)
        disappearingAnimatorSet.setDuration(300).playTogether(disappearAnimMain, disappearAnimSecondary)
        disappearingAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Once the hide animation ends the path items are cleared if the path is still
                // at the root, so a removed path leaves no stale headers.
                if (packageStack.isEmpty()) {
                    pathItemsLayout.removeAllViews()
                    pathViewHolders.clear()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, disappearingAnimatorSet)

        layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0)
        layoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0)

        parentGroup.layoutTransition = layoutTransition
    }

    /**
     * Matches by equality on the view and returns null for separators or views not in the current
     * path.
     */
    fun findViewHolder(view: View): HeaderScaleAnimator? {
        for (holder in pathViewHolders) {
            if (holder.getView() == view) {
                return holder
            }
        }
        return null
    }

    fun setHolderActive(pathViewHolder: HeaderScaleAnimator) {
        // Enlarges the header to 1.2 times its size; setHolderInactive brings it back to 1.
        pathViewHolder.setScale(1.2f)
    }

    fun setHolderInactive(pathViewHolder: HeaderScaleAnimator) {
        pathViewHolder.setScale(1f)
    }

    fun setCurrentPackage(packageId: Long?) {
        // -1 stands for the root here and is treated like null.
        if (packageId != null && packageId != -1L) {
            buildPathStack(packageId)
            rebuildPathViews()
        } else {
            if (scrollView.parent != null) {
                // The removal plays the disappearing animation, and because the stack is emptied
                // right below, its end handler then clears the headers.
                mPathParentLayout.removeView(scrollView)
            }
            packageStack.clear()
        }
    }

    companion object {
        /**
         * Separator padding in dp, scaled by the screen density.
         */
        private const val DEFAULT_PADDING: Int = 10
    }
}
