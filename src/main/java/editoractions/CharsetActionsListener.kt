package editoractions

/** Taps on the charset row of a config editor. */
interface CharsetActionsListener {
    fun onCharsetClicked()
}
