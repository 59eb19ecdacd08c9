package com.server.auditor.ssh.client.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.selection.HostGroupSelection
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.server.auditor.ssh.client.R

typealias CredentialsKindBottomSheetDialog = CredentialsModeBottomSheet

/**
 * Asks how credentials go along when entries move to another vault: a key per vault (multikey),
 * shared credentials, or none. The listener gets the vault flow with the chosen mode; the multikey
 * choice is offered only when [multikeyOffered] is set.
 */
class CredentialsModeBottomSheet(
    private val listener: CredentialsKindListener? = null,
    private val selection: HostGroupSelection? = null,
    private val multikeyOffered: Boolean = false,
) : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet the system recreates (rotation, process restore) has lost its listener and
        // selection, so it closes instead of showing choices that do nothing.
        if (savedInstanceState != null) {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.credentials_mode_sheet, container, false)
        bindChoice(root.findViewById(R.id.multikey_button), "multikey")
        bindChoice(root.findViewById(R.id.credentials_sharing_button), "credentials_sharing")
        bindChoice(root.findViewById(R.id.no_credentials_sharing_button), "no_credentials_sharing")
        root.findViewById<Button>(R.id.multikey_button)?.visibility = if (multikeyOffered) View.VISIBLE else View.GONE
        return root
    }

    private fun bindChoice(button: Button?, mode: String) {
        button?.setOnClickListener {
            selection?.let { listener?.onCredentialsModeSelected(it.copy(credentialsMode = mode)) }
        }
    }

    /** The chosen action was carried out; the sheet closes. */
    fun onActionApplied() {
        if (isAdded) dismiss()
    }

    fun hideSheet() = onActionApplied()
}
