/*
 * Shows recent connections grouped under date headers and lets the user open, connect to, add to
 * hosts, delete or clear them. The loader from onCreateLoader returns UsedHost lists, and
 * onHistoryLoaded rebuilds the shared items list of header and host rows that the adapter reads.
 * It then refreshes the empty state, the clear-all item and the stored history count. A long press
 * starts an action mode through ActionModeHelper with this fragment as its callback, and the
 * bottom bar menu is swapped on create and destroy. Deleting and clearing first go through
 * PinLockRequester, whose Boolean result chooses between an undo snackbar and the actual work.
 */
package app.history;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.analytics.AvoAnalytics;
import app.analytics.KeyActionsContract;
import app.cache.LastConnectionRepository;
import app.di.ServiceContainer;
import app.dialogs.DialogBuilder;
import app.quaviria.CheckedChangeListener;
import app.quaviria.GridSpacingDecoration;
import app.quaviria.InteractListener;
import app.hostmenu.DateParser;
import app.hostmenu.PinLockRequester;
import app.hostmenu.SharedStateHolder;
import app.hostmenu.SnackbarHelper;
import app.hostmenu.ThemeUtils;
import app.lannovio.ErrorDialogBuilder;
import app.navigation.BottomAppBarFabController;
import app.navigation.EmptyStateView;
import app.navigation.ResponsiveGridController;
import app.screens.ListLoadingHost;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.Subscribe;

import kotlin.Unit;

public class HistoryFragment extends Fragment implements ListLoadingHost, ActionMode.Callback, InteractListener, LoaderManager.LoaderCallbacks {

    /**
     * Flat list of header and host rows; the adapter holds this same instance, so it is changed in
     * place and each change is followed by a notify call.
     */
    private final List<HistoryAdapter.HistoryAdapterItem> items = new ArrayList<>();

    private HistoryAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set from outside through setConnectionHandler and null until then; item taps skip opening
     * while it is null.
     */
    private HistoryActions connectionHandler;
    private MultiSwipeRefreshLayout swipeRefreshLayout;

    private final ActionModeHelper actionModeHelper = new ActionModeHelper();
    private final ResponsiveGridController recyclerSetup = new ResponsiveGridController();
    private final EmptyStateView emptyStateView = new EmptyStateView();
    /**
     * Created in setupToolbarMenu during onCreateView, and only when the fragment has an activity.
     */
    private BottomAppBarFabController toolbarController;

    private final TermiusStorage app = AppStorage.getInstance();
    private final AvoAnalytics analytics = AvoAnalytics.getInstance();
    private final LastConnectionRepository historyRepository =
            LastConnectionRepository.Companion.getInstance();

    /**
     * Grid spacing comes from dimension resources; the adapter is built over the shared items list
     * with this fragment as its interaction listener.
     */
    private void setupRecyclerView(View container) {
        recyclerView = container.findViewById(R.id.recycler_view);
        int spacingH = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int spacingV = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacingH, spacingV));
        adapter = new HistoryAdapter(items, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * A logged-in user with a false result gets the undo snackbar; every other case, logged out or
     * true, gets the confirmation dialog. Returns null for the Unit the Kotlin callback expects.
     */
    private Unit handleClearResult(Boolean needsSync) {
        if (app.isLoggedIn() && !needsSync) {
            showUndoSnackbar();
        } else {
            showClearHistoryDialog();
        }
        return null;
    }

    /**
     * Same split as handleClearResult. Off the snackbar path it deletes the ids with force, then
     * recounts from the repository, using all connections when logged in and recent ones
     * otherwise, and stores that count.
     */
    private Unit onDeleteConnectionsResult(long[] ids, Boolean needsSync) {
        if (app.isLoggedIn() && !needsSync) {
            showUndoSnackbar();
        } else {
            connectionHandler.deleteIdentities(ids, true);
            List all = app.isLoggedIn() ? historyRepository.getAllConnectionsBlocking()
                    : historyRepository.getRecentConnectionsBlocking();
            app.setHistoryCount(all.size());
        }
        return null;
    }

    private void updateHistoryIfChanged(
            @NonNull AtomicReference<Boolean> lastSyncStatus,
            @NonNull Boolean newStatus) {
        // The reference starts empty, so the first status always reloads, and a repeated value is
        // ignored; for the sequence true, true, false the history reloads twice.
        if (lastSyncStatus.get() == null || lastSyncStatus.get() != newStatus) {
            lastSyncStatus.set(newStatus);
            reloadLoader();
        }
    }

    private void reloadHistory() {
        // Only a visible fragment reloads. initLoader reuses loader 0 if it exists, forceLoad
        // starts a new load, and the StopRefreshEvent reaches stopRefreshing to end the spinner.
        if (isVisible()) {
            getLoaderManager().initLoader(0, null, this).forceLoad();
            SharedStateHolder.getInstance().post(new StopRefreshEvent());
        }
    }

    private static Boolean alwaysTrue() {
        return Boolean.TRUE;
    }

    /**
     * Hide callback for the bottom bar: true when there is no menu or none of its items is
     * visible; the argument is ignored.
     */
    private Boolean hasNoVisibleMenuItems(Object x) {
        Menu menu = toolbarController.getMenu();
        return menu == null || !menu.hasVisibleItems();
    }

    /**
     * A true PIN result clears the local repository, asks the sync helper to delete all history,
     * then reloads; false falls back to the undo snackbar.
     */
    private Unit onClearHistoryConfirmed(Boolean confirmed) {
        if (confirmed) {
            historyRepository.clearAllBlocking();
            ServiceContainer.getInstance().getSyncServiceHelper().deleteAllHistory();
            reloadLoader();
        } else {
            showUndoSnackbar();
        }
        return null;
    }

    /**
     * Both dialog buttons share this listener, and only the positive one acts. Logged-out users
     * clear at once, while logged-in users go through the PIN check. In both cases a
     * HistoryUpdatedEvent is posted right away, before any PIN result arrives.
     */
    private void onClearDialogClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (!app.isLoggedIn()) {
                historyRepository.clearAllBlocking();
            } else {
                PinLockRequester.requestPin((Boolean pinSession) -> onClearHistoryConfirmed(pinSession));
            }
            SharedStateHolder.getInstance().post(new HistoryUpdatedEvent());
        }
        dialog.cancel();
        dialog.dismiss();
    }

    /**
     * The snackbar action starts the clear request again, so the PIN check runs once more.
     */
    private void onUndoClick(View view) {
        requestClearHistory();
    }

    /**
     * Swipe-to-refresh is enabled, and a full sync started, only for a logged-in user with a true
     * result; otherwise the gesture is turned off.
     */
    private Unit updateRefreshEnabled(Boolean enabled) {
        if (app.isLoggedIn() && enabled) {
            swipeRefreshLayout.setEnabled(true);
            startSync();
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        return null;
    }

    /**
     * With no activity nothing is set up and toolbarController stays null. The clear-all item is
     * shown only when rows exist, bar clicks go to onMenuItemClicked, and isResumed is passed as
     * the extra condition.
     */
    private void setupToolbarMenu() {
        if (getActivity() == null) return;

        toolbarController = new BottomAppBarFabController();
        toolbarController.bind(requireActivity());
        toolbarController.setBottomAppBarMenu(getMenuRes());

        MenuItem clearItem = toolbarController.findMenuItem(R.id.clear_all_connections);
        if (clearItem != null) {
            clearItem.setVisible(!items.isEmpty());
        }

        toolbarController.setMenuItemClickListener(this::onMenuItemClicked);
        toolbarController.setExtraCondition(this::isResumed);
        toolbarController.setFabVisibilityCondition(HistoryFragment::alwaysTrue);
        toolbarController.setHideCallback(this::hasNoVisibleMenuItems);
    }

    /**
     * Both buttons use onClearDialogClick, which checks which button was pressed.
     */
    private void showClearHistoryDialog() {
        DialogInterface.OnClickListener clickListener = this::onClearDialogClick;

        DialogBuilder dialogBuilder = new DialogBuilder(requireContext());
        new ErrorDialogBuilder(dialogBuilder)
                .build()
                .setPositiveButton(R.string.ok, clickListener)
                .setNegativeButton(R.string.cancel, clickListener)
                .create()
                .show();
    }

    /**
     * Returns when the fragment has no view, since the snackbar needs a root view to attach to.
     */
    private void showUndoSnackbar() {
        View root = getView();
        if (root == null) return;
        SnackbarHelper.SnackbarFactory.showSnackbar(
                requireContext(),
                root,
                R.string.history_snackbar_message,
                0
        ).setAction(R.string.history_snackbar_action, this::onUndoClick).show();
    }

    private void startSync() {
        ServiceContainer.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * Forces a new load, then asks for the PIN whose result decides whether swipe-to-refresh stays
     * enabled and a sync starts. Unlike reloadHistory, it does not check visibility.
     */
    private void reloadLoader() {
        getLoaderManager().initLoader(0, null, this).forceLoad();
        PinLockRequester.requestPin((Boolean refreshEnabled) -> updateRefreshEnabled(refreshEnabled));
    }

    private void requestClearHistory() {
        PinLockRequester.requestPin((Boolean needsSync) -> handleClearResult(needsSync));
    }

    private int getEmptyLayoutId() {
        return R.layout.history_empty_layout;
    }

    /**
     * Header text for a host: its created-at value parsed, then formatted by DateParser; adjacent
     * hosts with the same text share one header.
     */
    private String formatDate(UsedHost host) {
        Date date = DateParser.parse(host.getCreatedAt());
        return DateParser.format(date.getTime()).toString();
    }

    private SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return this::startSync;
    }

    /**
     * While the action mode is active, the contextual menu replaces the normal history menu.
     */
    private int getMenuRes() {
        if (actionModeHelper.isActive()) {
            return getContextMenuRes();
        }
        return R.menu.history_menu;
    }

    @Subscribe
    public void onHistoryUpdated(HistoryUpdatedEvent event) {
        // The reload is posted to the RecyclerView so it runs later on the UI thread; before the
        // view exists, the event is dropped.
        View view = recyclerView;
        if (view != null) {
            view.post(this::reloadHistory);
        }
    }

    @Subscribe
    public void stopRefreshing(StopRefreshEvent event) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The last status is kept in a reference local to this view, so each new view starts empty and
     * reloads on its first emission.
     */
    private void observeSyncStatus() {
        AtomicReference<Boolean> lastSyncStatus = new AtomicReference<>();
        app.getSyncStatus().observe(getViewLifecycleOwner(), newStatus -> updateHistoryIfChanged(lastSyncStatus, newStatus));
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener clickedCallback) {
        // In action mode a tap toggles selection, and the callback gets the new state and the 300
        // ms delay. Clearing the last selection finishes the mode, while any other change calls
        // invalidate, which runs onPrepareActionMode to refresh the title and groups.
        if (actionModeHelper.isActive()) {
            adapter.setClickDelay(300);
            if (adapter.toggleSelection(position)) {
                clickedCallback.onCheckedChanged(adapter.isSelected(position), adapter.getClickDelay());
                if (adapter.getSelectedCount() == 0) {
                    actionModeHelper.getActionMode().finish();
                } else {
                    actionModeHelper.getActionMode().invalidate();
                }
            }
        } else {
            HistoryAdapter.HistoryAdapterItem item = items.get(position);
            if (connectionHandler != null && item.getItemType() != 0) {
                connectionHandler.openConnection(item.host, item.host.getId());
            }
        }
    }

    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener clickedCallback) {
        // A long press behaves like onItemTouch with no touch point.
        return onItemTouch(position, null, clickedCallback);
    }

    protected boolean onMenuItemClicked(MenuItem item) {
        // While the action mode is active, bar clicks are routed to onActionItemClicked with that
        // mode.
        if (actionModeHelper.isActive()) {
            return onActionItemClicked(actionModeHelper.getActionMode(), item);
        }
        if (item.getItemId() == R.id.clear_all_connections) {
            requestClearHistory();
            return true;
        }
        return false;
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        items.clear();
    }

    /**
     * Hosts are taken in the order the loader gives them, and a header is added whenever the
     * formatted date differs from the previous host's. For dates A, A, B the rows become header A,
     * host, host, header B, host. Equal dates that are not adjacent get separate headers.
     */
    public void onHistoryLoaded(Loader loader, List hosts) {
        items.clear();
        String currentHeader = null;

        // Unchecked cast: the loader's result must be a list of UsedHost.
        for (UsedHost host : (List<UsedHost>) hosts) {
            if (currentHeader == null) {
                currentHeader = formatDate(host);
                items.add(new HistoryAdapter.HistoryAdapterItem(currentHeader));
            } else {
                String nextHeader = formatDate(host);
                if (!currentHeader.equals(nextHeader)) {
                    currentHeader = nextHeader;
                    items.add(new HistoryAdapter.HistoryAdapterItem(currentHeader));
                }
            }
            items.add(new HistoryAdapter.HistoryAdapterItem(host));
        }

        // Every row is rebuilt, so the whole adapter is refreshed; stable ids let RecyclerView
        // keep matching rows.
        adapter.notifyDataSetChanged();
        updateEmptyState();

        MenuItem clearItem = toolbarController.findMenuItem(R.id.clear_all_connections);
        if (clearItem != null) {
            clearItem.setVisible(!items.isEmpty());
        }

        // The stored count is the number of hosts, not rows: three hosts on two dates give five
        // rows but a count of 3.
        app.setHistoryCount(hosts.size());
        toolbarController.refreshVisibility();
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        onHistoryLoaded(loader, (List) result);
    }

    @Override
    public int getTitleRes() {
        return R.string.history_title;
    }

    /**
     * Runs when the mode starts and on each invalidate. The title shows the selection count, and
     * the individual-actions group is visible only when exactly one row is selected.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        Menu appBarMenu = toolbarController.getMenu();
        if (appBarMenu != null) {
            List<Integer> selected = adapter.getSelectedPositions();
            actionMode.setTitle(getString(R.string.d_selected, selected.size()));

            appBarMenu.setGroupVisible(R.id.menu_group_individual, selected.size() == 1);
            appBarMenu.setGroupVisible(R.id.menu_group_individual, selected.size() == 1);
        }
        return true;
    }

    @Override
    public boolean onItemTouch(int position, Point point, CheckedChangeListener clickedCallback) {
        adapter.setClickDelay(300);
        if (!actionModeHelper.isActive()) {
            if (adapter.toggleSelection(position)) {
                clickedCallback.onCheckedChanged(adapter.isSelected(position), adapter.getClickDelay());
                actionModeHelper.startActionMode((AppCompatActivity) requireActivity(), this);
            }
        } else {
            onItemClick(position, clickedCallback);
        }
        return true;
    }

    public void setConnectionHandler(HistoryActions connectionHandler) {
        this.connectionHandler = connectionHandler;
    }

    public int getContextMenuRes() {
        return R.menu.history_contextual_menu;
    }

    public void updateEmptyState() {
        // The empty view is shown only when there are no rows and no refresh is running, so it
        // stays hidden during a pull-to-refresh.
        emptyStateView.updateState(items.isEmpty() && !swipeRefreshLayout.isRefreshing(), null);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader id and args are not read; the loader gets storage, the history repository,
        // the hosts database adapter and the session manager.
        return new RecentHostsLoader(
                requireContext(),
                app,
                historyRepository,
                ServiceContainer.getInstance().getHostsDbAdapter(),
                SessionManager.getInstance()
        );
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // With no selection it scrolls to the top and reports the click as unhandled. Connect and
        // add-to-host act on the first selected position only, and every handled action then
        // finishes the mode.
        List<Integer> selected = adapter.getSelectedPositions();
        if (selected.isEmpty()) {
            recyclerView.scrollToPosition(0);
            return false;
        }

        UsedHost selectedHost = items.get(selected.get(0)).host;
        switch (item.getItemId()) {
            case R.id.delete:
                deleteSelected();
                break;
            case R.id.connect:
                connectionHandler.startTerminalSession(selectedHost);
                break;
            case R.id.add_to_host:
                analytics.trackActionSource(KeyActionsContract.Source.HISTORY);
                connectionHandler.addToHost(selectedHost);
                break;
            default:
                return false;
        }
        // Finishing the mode calls onDestroyActionMode, which clears the selection and restores
        // the normal menu.
        mode.finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // The helper is told first, with 0 so nothing is inflated into the mode; isActive is then
        // true, so getMenuRes gives the contextual menu for the bottom bar.
        analytics.trackScreen(KeyActionsContract.Screen.HISTORY);
        actionModeHelper.onActionModeCreated(actionMode, menu, 0);
        toolbarController.setBottomAppBarMenu(getMenuRes());
        // Tints the status bar with a theme color while the mode is shown.
        requireActivity().getWindow().setStatusBarColor(
                ThemeUtils.resolveThemeColor(requireContext(), R.attr.termius_background_foreground)
        );
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid layout's content frame receives the swipeable recycler layout, and the empty
        // layout is inflated into its container when both exist.
        View root = inflater.inflate(R.layout.grid_view_layout, container, false);
        FrameLayout contentFrame = root.findViewById(R.id.content_frame);

        View content = inflater.inflate(R.layout.history_swipable_recycler_fragment, contentFrame);
        ViewGroup emptyContainer = content.findViewById(R.id.empty_view_container);

        if (getEmptyLayoutId() != 0 && emptyContainer != null) {
            View emptyView = inflater.inflate(getEmptyLayoutId(), emptyContainer);
            emptyStateView.setEmptyView(emptyView);
            emptyStateView.setHintText(R.string.empty_hint_history);
        }

        // The recycler is looked up under root, so the content must be inflated first; the toolbar
        // setup reads items to decide whether clear-all is visible.
        setupRecyclerView(root);
        setupToolbarMenu();

        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshHelper.applyStyle(swipeRefreshLayout);
        // The recycler is registered as the swipeable child, and a pull runs startSync.
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());

        recyclerSetup.attach(getActivity(), recyclerView);
        // Observing starts once the views exist, so the first status emission reloads history for
        // this view.
        observeSyncStatus();

        return root;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // The helper is told first so getMenuRes below returns the normal menu; any leftover
        // selection is cleared and every row rebound to drop its checked state.
        actionModeHelper.onActionModeDestroyed();
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
        toolbarController.setBottomAppBarMenu(getMenuRes());

        MenuItem clearItem = toolbarController.findMenuItem(R.id.clear_all_connections);
        if (clearItem != null) {
            clearItem.setVisible(!items.isEmpty());
        }
    }

    @Override
    public void onDestroyView() {
        recyclerSetup.detach();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The event handlers onHistoryUpdated and stopRefreshing are registered from start until
        // onStop.
        SharedStateHolder.getInstance().register(this);
    }

    @Override
    public void onStop() {
        recyclerView.clearOnScrollListeners();
        SharedStateHolder.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Collects the local ids of selected rows, skipping positions past the current list end, and
     * copies them into a primitive array before the PIN check. With five rows and positions 1 and
     * 4 selected, both host ids are kept, while a stale position 7 would be dropped. The PIN
     * result then either deletes the ids or shows the undo snackbar.
     */
    public void deleteSelected() {
        List<Integer> selected = adapter.getSelectedPositions();
        List<Long> selectedIds = new ArrayList<>();

        if (selected != null) {
            int count = items.size();
            for (int pos : selected) {
                if (pos < count) {
                    selectedIds.add(items.get(pos).host.getId());
                }
            }
        }

        long[] result = new long[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++) {
            result[i] = selectedIds.get(i);
        }

        PinLockRequester.requestPin((Boolean needsSync) -> onDeleteConnectionsResult(result, needsSync));
    }

    /**
     * Posted to stop the swipe-refresh spinner; carries no data.
     */
    public static class StopRefreshEvent {
    }
}
