package editor

/** An editor form: it hides the soft keyboard before it leaves or saves. */
interface EditorScreen {
    fun hideKeyboard()
}
