/*
 * Shows the open terminal sessions in a plain list and relays taps. A tapped row goes to
 * TerminalsActions with the matching connection, and the quick and serial connect buttons go to
 * ConnectionActionsListener. Both collaborators are set after construction and may still be null,
 * so each click handler checks its collaborator first. From onStart to onStop the fragment is
 * registered with SharedStateHolder, and it rebuilds its list when a SessionsListChangedEvent
 * reaches its @Subscribe method.
 */
package terminals;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.hostmenu.SharedStateHolder;
import app.screens.ListLoadingHost;
import connect.ConnectionActionsListener;
import sessionevents.SessionsListChangedEvent;

/**
 * The Terminals screen of the main screen: the open sessions, with quick connect and serial
 * connect as the ways to start a new one.
 */
public class TerminalsFragment extends Fragment implements ListLoadingHost {

    private TerminalsActions terminalsActions;
    private ConnectionActionsListener connectionActionsListener;
    /**
     * connections and the adapter's strings are kept in the same order, so a row's position
     * indexes its ActiveConnection. reload refills both lists together.
     */
    private final List<ActiveConnection> connections = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * The layout is passed to the Fragment constructor, so the view is inflated without overriding
     * onCreateView.
     */
    public TerminalsFragment() {
        super(R.layout.terminals_screen);
    }

    public void setTerminalsActions(TerminalsActions terminalsActions) {
        this.terminalsActions = terminalsActions;
    }

    public void setConnectionActionsListener(ConnectionActionsListener connectionActionsListener) {
        this.connectionActionsListener = connectionActionsListener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.terminals_quick_connect).setOnClickListener(v -> {
            if (connectionActionsListener != null) {
                connectionActionsListener.onQuickConnect(v);
            }
        });
        view.findViewById(R.id.terminals_serial_connect).setOnClickListener(v -> {
            if (connectionActionsListener != null) {
                connectionActionsListener.onSerialConnect();
            }
        });
        // The adapter starts empty. Its rows come from reload in onStart, which runs after
        // onViewCreated.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = view.findViewById(R.id.terminals_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, item, position, id) -> {
            if (terminalsActions != null) {
                terminalsActions.onSessionSelected(connections.get(position));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedStateHolder.getInstance().register(this);
        // Reloading on every start picks up sessions that opened or closed while the fragment was
        // stopped and unregistered.
        reload();
    }

    @Override
    public void onStop() {
        // Unregistering first means no event reaches the fragment once it is stopping.
        SharedStateHolder.getInstance().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onSessionsListChanged(SessionsListChangedEvent event) {
        // The event may arrive off the main thread, so the reload is posted to the UI thread. With
        // no attached activity the event is dropped, and the next onStart reloads the list anyway.
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::reload);
        }
    }

    /** Lists the live terminal sessions, each by its alias or host. */
    private void reload() {
        // Before onViewCreated there is no adapter, so there is nothing to fill yet.
        if (adapter == null) {
            return;
        }
        connections.clear();
        connections.addAll(SessionManager.getInstance().getActiveTerminalConnection());
        adapter.clear();
        // A null or empty alias falls back to the host; for example, no alias and host "db1" shows
        // "db1".
        for (ActiveConnection connection : connections) {
            adapter.add(TextUtils.isEmpty(connection.getAlias()) ? connection.getHost() : connection.getAlias());
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.terminals_title;
    }
}
