package coroutines

import androidx.fragment.app.Fragment

/**
 * Runs a view update of an editor that lives inside the given fragment, only while that fragment
 * has its view; a presenter's late call after the screen is gone is dropped.
 */
inline fun bind(fragment: Fragment, block: () -> Unit) {
    if (fragment.view != null) {
        block()
    }
}
