package com.server.auditor.ssh.client.pincode

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The PIN field of the lock screen: digits only, hidden, at most the PIN's number of digits. */
class PinEntryEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatEditText(context, attrs) {

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
    }

    fun setNumberOfPins(numberOfPins: Int) {
        filters = arrayOf(InputFilter.LengthFilter(numberOfPins))
    }
}
