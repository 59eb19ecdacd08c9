package coroutines

import androidx.lifecycle.LifecycleOwner
import app.lifecycle.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Starts UI work of a screen in its lifecycle scope, on the main thread; the work is cancelled when
 * the screen is destroyed. The four names are used by different screens for the same launch.
 */
object FragmentCoroutineLauncher {

    @JvmStatic
    fun launch(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit): Job = owner.launch(block)

    @JvmStatic
    fun launchAlways(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit): Job = owner.launch(block)

    @JvmStatic
    fun launchImmediate(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit): Job = owner.launch(block)

    @JvmStatic
    fun launchNow(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit): Job = owner.launch(block)
}

/** The same launch as FragmentCoroutineLauncher's, for a screen that names itself. */
fun launchInFragment(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit): Job = owner.launch(block)

/** The same launch as FragmentCoroutineLauncher's, called from inside the screen. */
@JvmName("launchInThisFragment")
fun LifecycleOwner.launchInFragment(block: suspend CoroutineScope.() -> Unit): Job = launch(block)

/** The same launch, for the view methods of a screen that start UI work and return nothing. */
fun LifecycleOwner.launchFragmentCoroutine(block: suspend CoroutineScope.() -> Unit) {
    launch(block)
}
