package uicoroutines

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs [block] on the main thread in the scope of the fragment's view, so it touches the views
 * only while they exist; with no view it does not run.
 */
fun launchInViewScope(fragment: Fragment, block: suspend CoroutineScope.() -> Unit) {
    val owner = fragment.viewLifecycleOwnerLiveData.value ?: return
    owner.lifecycleScope.launch(block = block)
}

/** Runs [block] on the main thread for as long as the fragment lives, with or without a view. */
fun launchInFragmentScope(fragment: Fragment, block: suspend CoroutineScope.() -> Unit) {
    fragment.lifecycleScope.launch(block = block)
}
