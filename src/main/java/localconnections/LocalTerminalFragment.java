package localconnections;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;

/** The terminal screen of a local connection, opened when the main screen connects to one. */
public class LocalTerminalFragment extends Fragment {

    private static final String ARG_HOST_ID = "host_id";

    public LocalTerminalFragment() {
        super(R.layout.simple_screen);
    }

    public static Fragment newInstance(Connection connection) {
        LocalTerminalFragment fragment = new LocalTerminalFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_HOST_ID, connection.getId());
        fragment.setArguments(args);
        return fragment;
    }
}
