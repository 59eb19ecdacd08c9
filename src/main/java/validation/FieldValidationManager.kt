package validation

import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

/** Checks one input field's text and shows or clears the error on its layout. */
class FieldValidationManager(
    private val layout: TextInputLayout,
    private val field: EditText,
) {

    /** Shows [errorRes] when [isValid] refuses the field's text, else clears the error; returns the outcome. */
    fun validate(errorRes: Int, isValid: (String) -> Boolean): Boolean {
        val valid = isValid(field.text.toString())
        layout.error = if (valid) null else layout.context.getString(errorRes)
        return valid
    }
}
