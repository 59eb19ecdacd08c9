package history

import android.os.Bundle
import android.os.ResultReceiver
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.UsedHost

/**
 * A connection from the history, shown before it is opened again; the result receiver in its
 * arguments is told when the user connects.
 */
class UsedHostFragment : Fragment(R.layout.simple_screen) {

    companion object {
        private const val ARG_HOST_ID = "used_host_id"
        private const val ARG_RECEIVER = "result_receiver"

        fun newInstance(usedHost: UsedHost, receiver: ResultReceiver): Fragment =
            UsedHostFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_HOST_ID, usedHost.id)
                    putParcelable(ARG_RECEIVER, receiver)
                }
            }
    }
}
