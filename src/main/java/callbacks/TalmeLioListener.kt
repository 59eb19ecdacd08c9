package callbacks

/** A form's "create team vault" action was picked. */
interface TalmeLioListener {
    fun onCreateTalmeLioClick()
}
