package extensions

import androidx.viewpager2.widget.ViewPager2

/**
 * Scrolls the pager to the page with its own smooth scroll; the pager sets the pace, so the
 * duration is only the caller's wish.
 */
@Suppress("UNUSED_PARAMETER")
fun ViewPager2.smoothScrollToPage(position: Int, duration: Long) {
    setCurrentItem(position, true)
}
