package picker

import com.server.auditor.ssh.client.models.Host

/** A picker of the host a pane of the SFTP screen opens; the picked host goes to its listener. */
interface HostPicker {

    fun interface Listener {
        fun onHostSelected(host: Host)
    }
}
