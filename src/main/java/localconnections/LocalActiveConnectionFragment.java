package localconnections;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

/**
 * A running local session chosen on the Terminals screen: it opens the session's terminal screen
 * and leaves, so Back from the terminal returns to the Terminals screen.
 */
public class LocalActiveConnectionFragment extends Fragment {

    private static final String ARG_SESSION_ID = "session_id";

    public LocalActiveConnectionFragment() {
        super(R.layout.simple_screen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            TerminalConnectionManager.openActiveTerminalSession(requireActivity(),
                    (int) requireArguments().getLong(ARG_SESSION_ID));
            getParentFragmentManager().popBackStack();
        }
    }

    public static Fragment newInstance(Connection connection) {
        return withSession(new LocalActiveConnectionFragment(), connection);
    }

    protected static Fragment withSession(Fragment fragment, Connection connection) {
        Bundle args = new Bundle();
        args.putLong(ARG_SESSION_ID, connection.getId());
        fragment.setArguments(args);
        return fragment;
    }
}
