/*
 * A dialog where a certificate is pasted or edited, built in code as a text field with done and
 * cancel buttons. Both buttons go through finishWith, which stores a result on the previous back
 * stack entry and then closes the dialog.
 */
package com.server.auditor.ssh.client.keymanager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import java.io.Serializable

/**
 * Dialog of the SSH key flow where a certificate is pasted or edited; it starts with the
 * "certificate" argument. Done hands the text back to the screen below under
 * "CERTIFICATE_PASTE_SCREEN_RESULT_KEY"; cancel posts "CERTIFICATE_PASTE_SCREEN_RESULT_CANCEL".
 */
class CertificatePasteScreen : DialogFragment() {

    /**
     * Serializable so it can be put in the previous entry's SavedStateHandle.
     */
    data class PasteCertificateResultData(val certificate: String) : Serializable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val text = EditText(context).apply {
            id = R.id.paste_text
            // Without a "certificate" argument the field starts empty.
            setText(arguments?.getString("certificate").orEmpty())
        }
        val done = Button(context).apply { id = R.id.paste_done; setText(R.string.ok) }
        val cancel = Button(context).apply { id = R.id.paste_cancel; setText(R.string.cancel) }
        done.setOnClickListener {
            finishWith("CERTIFICATE_PASTE_SCREEN_RESULT_KEY", PasteCertificateResultData(text.text.toString()))
        }
        // The true value only marks that cancel happened.
        cancel.setOnClickListener { finishWith("CERTIFICATE_PASTE_SCREEN_RESULT_CANCEL", true) }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(text)
            addView(done)
            addView(cancel)
        }
    }

    private fun finishWith(key: String, value: Any) {
        // Set before popping so the screen below finds the value when it resumes; with no previous
        // entry the result is dropped, but the dialog still closes.
        findNavController().previousBackStackEntry?.savedStateHandle?.set(key, value)
        findNavController().popBackStack()
    }
}
