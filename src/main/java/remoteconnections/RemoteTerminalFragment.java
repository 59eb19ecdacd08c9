package remoteconnections;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;

/** The terminal screen of an SSH or Telnet connection, opened when the main screen connects to one. */
public class RemoteTerminalFragment extends Fragment {

    private static final String ARG_HOST_ID = "host_id";

    public RemoteTerminalFragment() {
        super(R.layout.simple_screen);
    }

    public static Fragment newInstance(Connection connection) {
        RemoteTerminalFragment fragment = new RemoteTerminalFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_HOST_ID, connection.getId());
        fragment.setArguments(args);
        return fragment;
    }
}
