/*
 * Each resume rebuilds one checkbox per terminal session that has an active connection, and resets
 * checkedSessionIds to match. Each check change updates that list. The DismissCallback is then
 * told whether any session is checked. When at least one is, the shared run button is rewired so
 * that a click hands a copy of the checked ids to the selection listener.
 */
package snippetoptions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import app.snippet.target.DismissCallback;
import app.snippet.target.SnippetTargetFragment;

import java.util.ArrayList;

/**
 * Options tab of the run-snippet screen: the snippet can also run in terminal sessions that are
 * already open. Checking a session shows the shared run button, which then hands the checked
 * session ids to the selection listener.
 */
public class SnippetOptionsFragment extends Fragment {
    /**
     * Holds boxed session ids in the order they were checked; each id appears at most once.
     */
    private final ArrayList<Integer> checkedSessionIds = new ArrayList<>();
    private DismissCallback actionCallback;
    private SnippetTargetFragment.SelectionListener selectionListener;
    private SnippetItem snippetItem;
    private Button runButton;
    private LinearLayout sessionsContainer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.snippet_options_fragment, container, false);
        sessionsContainer = root.findViewById(R.id.sessions_container);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        showSessions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view reference makes showSessions a no-op until the view is created again.
        sessionsContainer = null;
    }

    private void showSessions() {
        if (sessionsContainer == null) {
            return;
        }
        sessionsContainer.removeAllViews();
        // The checkboxes are recreated unchecked, so the ids checked earlier are dropped to match.
        checkedSessionIds.clear();
        SessionManager sessionManager = SessionManager.getInstance();
        // A session with no active connection gets no checkbox.
        for (Integer sessionId : sessionManager.getTerminalSessionIds()) {
            ActiveConnection connection = sessionManager.getActiveConnection(sessionId);
            if (connection == null) {
                continue;
            }
            CheckBox checkBox = new CheckBox(requireContext());
            String alias = connection.getAlias();
            checkBox.setText(alias == null || alias.isEmpty() ? connection.getHost() : alias);
            checkBox.setOnCheckedChangeListener((view, checked) -> onSessionChecked(sessionId, checked));
            sessionsContainer.addView(checkBox);
        }
        // A child count of 0 means no checkbox was added, so the empty-state text is shown
        // instead.
        if (sessionsContainer.getChildCount() == 0) {
            TextView empty = new TextView(requireContext());
            empty.setText(R.string.snippet_options_no_sessions);
            sessionsContainer.addView(empty);
        }
    }

    private void onSessionChecked(Integer sessionId, boolean checked) {
        // Because sessionId is an Integer, this calls remove(Object), so unchecking id 3 removes
        // the value 3 rather than index 3. Removing before adding keeps a re-checked id from being
        // listed twice.
        checkedSessionIds.remove(sessionId);
        if (checked) {
            checkedSessionIds.add(sessionId);
        }
        // Without a callback the list is still updated, but neither dismiss nor confirm fires.
        if (actionCallback == null) {
            return;
        }
        if (checkedSessionIds.isEmpty()) {
            actionCallback.onDismiss();
        } else {
            actionCallback.onConfirm();
            updateRunButton();
        }
    }

    private void updateRunButton() {
        if (runButton == null) {
            return;
        }
        runButton.setText(R.string.run_snippet);
        // The listener reads the list at click time and passes a copy, so later check changes do
        // not alter what was sent; with nothing checked the click does nothing.
        runButton.setOnClickListener(view -> {
            if (selectionListener != null && !checkedSessionIds.isEmpty()) {
                selectionListener.a(new ArrayList<>(checkedSessionIds));
            }
        });
    }

    /**
     * The run button is shared with the hosts tab; this tab takes it over while it is shown.
     */
    public void setRunButton(Button button) {
        // The click listener is rewired at once, even before any session is checked.
        runButton = button;
        updateRunButton();
    }

    /**
     * The hosts tab takes the run button back; the checked sessions are dropped.
     */
    public void onHostsPageSelected() {
        showSessions();
    }

    public void setActionCallback(DismissCallback callback) {
        actionCallback = callback;
    }

    public void setSelectionListener(SnippetTargetFragment.SelectionListener listener) {
        selectionListener = listener;
    }

    public void setSnippetItem(SnippetItem item) {
        snippetItem = item;
    }
}
