package app.screens

/**
 * A screen the navigation drawer shows: it names its title. Screens name the title resource as
 * getTitleResId or getTitleRes; each implements one of the two.
 */
interface ListLoadingHost {

    fun getTitleResId(): Int = getTitleRes()

    fun getTitleRes(): Int = getTitleResId()

    /** Whether the screen shows the drawer's progress bar while it loads. */
    fun isProgressEnabled(): Boolean = false
}
