/*
 * Hides a group of views while a scroll view's content is taller than the scroll view, and shows
 * them again once it fits. attach stores the views, and the lifecycle callbacks register the
 * global layout listener on resume, remove it on pause and drop every reference on destroy. Each
 * layout pass hands updateVictimVisibility to the view tree's lifecycle owner. attach must run
 * before onResume, or the listener is never added.
 */
package app.hostmenu

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import app.lifecycle.launch

class KeyboardVisibilityObserver : DefaultLifecycleObserver,
    ViewTreeObserver.OnGlobalLayoutListener {

    private var scrollView: NestedScrollView? = null
    private var content: ViewGroup? = null
    private val victims = mutableListOf<View>()
    /**
     * Scroll view height at the last toggle; visibility changes only when the scroll view itself
     * has changed height since then.
     */
    private var lastScrollHeight = 0

    // Victims are shown only while the content fits inside the scroll view.
    private fun updateVictimVisibility() {
        val scrollView = scrollView
        val content = content
        // All victims are toggled together, so the first one stands for the group.
        val victim = victims.firstOrNull()
        if (scrollView != null && content != null && victim != null) {
            val contentTaller = content.height > scrollView.height
            val victimVisible = !contentTaller
            val scrollViewHeightChanged = lastScrollHeight != scrollView.height
            // Example: scroll view 800, content 900, victim visible, lastScrollHeight 1200 gives
            // victimVisible false and a changed height, so all victims are hidden and 800 is
            // recorded.
            if ((victim.visibility == View.VISIBLE) != victimVisible && scrollViewHeightChanged) {
                victims.forEach {
                    it.visibility = if (victimVisible) View.VISIBLE else View.GONE
                }
                lastScrollHeight = scrollView.height
            }
        }
    }

    fun attach(
        scrollView: NestedScrollView,
        content: ViewGroup,
        vararg victims: View
    ) {
        this.scrollView = scrollView
        this.content = content
        this.victims.clear()
        this.victims.addAll(victims)
        // Reset so the first layout pass after attach can toggle visibility.
        lastScrollHeight = 0
    }

    override fun onDestroy(owner: LifecycleOwner) {
        scrollView = null
        content = null
        victims.clear()
        lastScrollHeight = 0
        super.onDestroy(owner)
    }

    override fun onGlobalLayout() {
        // Nothing happens when no scroll view is attached or it has no view tree lifecycle owner.
        scrollView?.findViewTreeLifecycleOwner()?.launch {
            updateVictimVisibility()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        scrollView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        scrollView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

}
