package remoteconnections;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;

/** The details of a running remote (SSH or Telnet) session, opened from the Terminals screen. */
public class RemoteActiveConnectionFragment extends Fragment {

    private static final String ARG_SESSION_ID = "session_id";

    public RemoteActiveConnectionFragment() {
        super(R.layout.simple_screen);
    }

    public static Fragment newInstance(Connection connection) {
        RemoteActiveConnectionFragment fragment = new RemoteActiveConnectionFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_SESSION_ID, connection.getId());
        fragment.setArguments(args);
        return fragment;
    }
}
