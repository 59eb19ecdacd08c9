package app.screens

/**
 * A screen the navigation drawer switches to and away from: it is told when it becomes visible or
 * hidden, and may handle a drawer item itself.
 */
interface Screen : ListLoadingHost {

    fun onShown()

    fun onHidden()

    /** True when the screen handled the drawer item with this id. */
    fun onDrawerItemSelected(drawerId: Int): Boolean
}
