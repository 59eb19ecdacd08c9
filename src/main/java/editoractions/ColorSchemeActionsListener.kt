package editoractions

/** Taps on the colour scheme row of a config editor. */
interface ColorSchemeActionsListener {
    fun onColorSchemeClicked()
}
