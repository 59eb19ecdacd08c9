package localconnections;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;

/** The details of a running local session, opened from the Terminals screen. */
public class LocalActiveConnectionFragment extends Fragment {

    private static final String ARG_SESSION_ID = "session_id";

    public LocalActiveConnectionFragment() {
        super(R.layout.simple_screen);
    }

    public static Fragment newInstance(Connection connection) {
        LocalActiveConnectionFragment fragment = new LocalActiveConnectionFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_SESSION_ID, connection.getId());
        fragment.setArguments(args);
        return fragment;
    }
}
