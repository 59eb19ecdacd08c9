package com.server.auditor.ssh.client.keymanager

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData

/**
 * Lets the user pick a key file (or, with "is_only_certificate", a certificate file) and returns
 * its text as the "sshKeyData" extra: a private key as an "import_key_action" key, a certificate
 * as an "import_certificate_action". Cancelling, or a file that can't be read, cancels.
 */
class SshKeyChooserActivity : AppCompatActivity() {

    private val picker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        onFileChosen(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            picker.launch(arrayOf("*/*"))
        }
    }

    private fun onFileChosen(uri: Uri?) {
        val text = uri?.let { readText(it) }
        if (text.isNullOrBlank()) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            val data = if (intent.getBooleanExtra("is_only_certificate", false)) {
                EditKeyData(null, "import_certificate_action", text.trim(), 0)
            } else {
                EditKeyData(SshKeyDBModel("", "", text, ""), "import_key_action", "", 0)
            }
            setResult(Activity.RESULT_OK, Intent().putExtra("sshKeyData", data))
        }
        finish()
    }

    private fun readText(uri: Uri): String? = try {
        contentResolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) }
    } catch (e: Exception) {
        null
    }
}
