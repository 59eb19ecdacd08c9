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
 * Dialog of the SSH key flow where a private key is pasted or edited (its public key is
 * worked out by the editor); it starts with the
 * "privateKey" argument. Done hands the text back to the screen below under
 * "SSH_PRIVATE_KEY_PASTE_SCREEN_RESULT_KEY"; cancel posts "SSH_PRIVATE_KEY_PASTE_SCREEN_RESULT_CANCEL".
 */
class SshPrivateKeyPasteScreen : DialogFragment() {

    data class PastePrivateKeyResultData(val privateKey: String, val publicKey: String?) : Serializable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val text = EditText(context).apply {
            id = R.id.paste_text
            setText(arguments?.getString("privateKey").orEmpty())
        }
        val done = Button(context).apply { id = R.id.paste_done; setText(R.string.ok) }
        val cancel = Button(context).apply { id = R.id.paste_cancel; setText(R.string.cancel) }
        done.setOnClickListener {
            finishWith("SSH_PRIVATE_KEY_PASTE_SCREEN_RESULT_KEY", PastePrivateKeyResultData(text.text.toString(), null))
        }
        cancel.setOnClickListener { finishWith("SSH_PRIVATE_KEY_PASTE_SCREEN_RESULT_CANCEL", true) }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(text)
            addView(done)
            addView(cancel)
        }
    }

    private fun finishWith(key: String, value: Any) {
        findNavController().previousBackStackEntry?.savedStateHandle?.set(key, value)
        findNavController().popBackStack()
    }
}
