package terminals;

import com.server.auditor.ssh.client.R;

import androidx.fragment.app.Fragment;

import app.screens.ListLoadingHost;
import connect.ConnectionActionsListener;

/**
 * The Terminals screen of the main screen: the open sessions, with quick connect and serial
 * connect as the ways to start a new one.
 */
public class TerminalsFragment extends Fragment implements ListLoadingHost {

    private TerminalsActions terminalsActions;
    private ConnectionActionsListener connectionActionsListener;

    public TerminalsFragment() {
        super(R.layout.simple_screen);
    }

    public void setTerminalsActions(TerminalsActions terminalsActions) {
        this.terminalsActions = terminalsActions;
    }

    public void setConnectionActionsListener(ConnectionActionsListener connectionActionsListener) {
        this.connectionActionsListener = connectionActionsListener;
    }

    @Override
    public int getTitleResId() {
        return R.string.terminals_title;
    }
}
