/*
 * Connects to the chosen host with that connection's settings and runs one shell command that
 * appends the key's public part to ~/.ssh/authorized_keys. Progress, success and failure are all
 * shown in a single status text. Success also sets the activity's result to RESULT_OK.
 */
package com.server.auditor.ssh.client.keymanager

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.valmenex.termius.libtermius.wrappers.ExecSession
import com.valmenex.termius.libtermius.wrappers.arch.StartMoshExecCommand
import com.valmenex.termius.libtermius.wrappers.options.SshOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sessionstate.OnSessionStateChangedListener

/**
 * Exports an SSH key ("sshKeyModel") to the host the key's host selector picked ("hostId"): connects
 * to the host with its own credentials and appends the public key to ~/.ssh/authorized_keys.
 */
class ExportSshKeyScreen : Fragment(R.layout.export_ssh_key_screen) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On recreation the export is not started again, so it runs once per screen.
        if (savedInstanceState != null) return
        val key = requireArguments().getSerializable("sshKeyModel") as SshKeyDBModel
        val connection = ServiceContainer.getInstance().syncRepository.getConnectionById(requireArguments().getLong("hostId"))
        showStatus(getString(R.string.export_key_in_progress, connection.host))
        // Single quotes in the key are closed, escaped and reopened: a'b becomes 'a'\''b' so the
        // shell echoes it literally. The chmod steps give the directory and the file owner-only
        // modes, which OpenSSH's StrictModes checks expect.
        val command = "mkdir -p ~/.ssh && chmod 700 ~/.ssh && echo '${key.publicKey.trim().replace("'", "'\\''")}' >> ~/.ssh/authorized_keys" +
            " && chmod 600 ~/.ssh/authorized_keys"
        // Only exit code 0 counts as exported; any other code shows the command's error text.
        val session = ExecSession(
            SshOptions(connection, null, 0, false).toSshTarget(),
            StartMoshExecCommand(command, false, { true }) { exitCode, _, error ->
                if (exitCode == 0) showExported(connection.host) else showFailure(error)
            }
        )
        session.setOnSessionStateChangedListener(object : OnSessionStateChangedListener {
            override fun onConnect() {}
            override fun onPause() {}
            override fun onResume() {}
            override fun onMetadataUpdate() {}
            override fun onDisconnect() {}
            // Connection failures reach the user through this callback, with the session's
            // message.
            override fun onFailed(errorCode: Int, reason: Int, errorMessage: String?) {
                showFailure(errorMessage)
            }
        })
        session.connect()
    }

    /**
     * Both result paths switch to the main thread through lifecycleScope, so views are touched
     * only there and nothing runs once the lifecycle is destroyed.
     */
    private fun showExported(host: String?) = lifecycleScope.launch(Dispatchers.Main) {
        showStatus(getString(R.string.export_key_done, host))
        requireActivity().setResult(Activity.RESULT_OK)
    }

    private fun showFailure(error: String?) = lifecycleScope.launch(Dispatchers.Main) {
        showStatus(getString(R.string.export_key_failed, error.orEmpty().trim()))
    }

    private fun showStatus(text: String) {
        // Does nothing when the view is gone.
        view?.findViewById<TextView>(R.id.export_status)?.text = text
    }
}
