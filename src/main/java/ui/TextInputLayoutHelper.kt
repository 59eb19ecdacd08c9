package ui

import com.google.android.material.textfield.TextInputLayout

/** Small helpers for the text input layouts of the forms. */
object TextInputLayoutHelper {

    /** Takes the error text and its space away from the layout. */
    @JvmStatic
    fun clearError(layout: TextInputLayout) {
        layout.error = null
        layout.isErrorEnabled = false
    }
}
