/*
 * Shows known hosts in a grid list. The list is filtered first by the shared vault filter and then
 * by free-text search, and each row is labelled with the aliases of saved hosts that share its
 * address. refreshHosts reloads both database lists and reapplies the current query into items,
 * the same list object the adapter was built on, so items is cleared and refilled in place. A long
 * press starts a selection action mode whose menu can create a host from a row, delete rows
 * through KnownHostsActions, or move rows to a vault through the editor vault selector and
 * CredentialsMover. Search and selection share the bottom app bar, so starting selection parks the
 * search and ending it brings the search back.
 */
package knownhosts;

import app.vault.ui.RecreatedCredentialsInfo;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.credentials.CredentialsMover;
import app.di.ServiceContainer;
import app.quaviria.CheckedChangeListener;
import app.quaviria.GridSpacingDecoration;
import app.quaviria.InteractListener;
import app.history.ActionModeHelper;
import app.hostmenu.SearchViewController;
import app.hostmenu.SelectionMenuController;
import app.hostmenu.SharedStateHolder;
import app.hostmenu.ThemeUtils;
import app.hostmenu.VaultFilterMenu;
import app.navigation.BottomAppBarFabController;
import app.navigation.ListScreenCallbacks;
import app.navigation.ResponsiveGridController;
import app.navigation.EmptyStateView;
import app.navigation.SearchStateEvent;
import vault.VaultItemFilter;

import app.conflicts.ConflictsEntities;
import app.vaultselector.VaultSelectorArgs;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.TypedEntityIdentifier;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity;
import com.server.auditor.ssh.client.widget.EditorVaultSelectorDialog;
import com.server.auditor.ssh.client.widget.SelectionListener;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;
import com.server.auditor.ssh.client.widget.VaultSelectionListener;
import com.server.auditor.ssh.client.widget.VaultsFilterBottomSheet;

import app.grouping.SelectionSorter;

import app.screens.ListLoadingHost;

import app.selection.HostGroupSelection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import app.analytics.AvoAnalytics;
import app.analytics.KeyActionsContract;

import kotlin.Unit;

import org.apache.commons.lang3.ArrayUtils;

public class KnownHostsFragment2 extends Fragment
    implements ListLoadingHost,
    ActionMode.Callback,
    InteractListener,
    SelectionListener,
    VaultSelectionListener, CredentialsMover.MoveCallback,
    ListScreenCallbacks {
    private RecyclerView recyclerView;
    private KnownHostsAdapter adapter;
    private KnownHostsActions actions;

    /**
     * The rows handed to the adapter constructor; filterKnownHosts clears and refills this same
     * list rather than assigning a new one.
     */
    private final List items = new ArrayList();
    /**
     * Known hosts after the vault filter but before the text query; every search starts again from
     * this list.
     */
    private final List knownHosts = new ArrayList();
    /**
     * Saved hosts, used only to build the alias label of each known host row.
     */
    private final List hosts = new ArrayList();
    private final EmptyStateView emptyState = new EmptyStateView();
    private final ResponsiveGridController listHelper = new ResponsiveGridController();
    private final KnownHostsDBAdapter knownHostsDb = ServiceContainer.getInstance().getKnownHostsDbAdapter();
    private final HostsDBAdapter hostsDb = ServiceContainer.getInstance().getHostsDbAdapter();
    private final ActionModeHelper selectionActionMode = new ActionModeHelper();
    /**
     * Kept while selection mode is active so it can be put back when the action mode ends; reset
     * to empty when the search collapses.
     */
    private String searchQuery = "";
    /**
     * True while the search view is expanded; onCreateActionMode clears it and sets restoreSearch
     * instead.
     */
    private boolean searchActive = false;
    private SearchViewController searchController = null;
    /**
     * Set when selection starts during a search; onDestroyActionMode reopens the search with
     * searchQuery and then clears it.
     */
    protected Boolean restoreSearch = false;

    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private final VaultItemFilter knownHostsFilter =
        VaultItemFilter.Companion.getInstance();

    private VaultsFilterBottomSheet vaultSelector;
    private EditorVaultSelectorDialog editorVaultSelector;

    private final TermiusStorage appController = TermiusStorage.getInstance();

    private final AvoAnalytics tracker = AvoAnalytics.getInstance();

    protected BottomAppBarFabController toolbarController =
        new BottomAppBarFabController();

    private final SelectionMenuController actionMenuController =
        new SelectionMenuController();

    /**
     * The bottom app bar shows the contextual menu while selection is active and the plain screen
     * menu otherwise.
     */
    private int getActionMenuRes() {
        if (selectionActionMode.isActive()) {
            return getContextualMenuRes();
        }
        return R.menu.known_hosts_bottom_app_bar;
    }

    protected int getEmptyLayoutRes() {
        return R.layout.known_hosts_empty_layout;
    }

    /**
     * Does nothing if the current bottom app bar menu has no search item, for example while the
     * contextual menu is showing. The item is hidden while items is empty.
     */
    private void setupSearchView() {
        MenuItemImpl item =
            toolbarController.findMenuItem(R.id.search);
        if (item == null) return;

        searchController = new SearchViewController(getActivity(), item);
        searchController.applyThemeTint();
        searchController.setOnActionExpandListener(
            createActionExpandListener()
        );
        searchController.setOnQueryTextListener(createQueryTextListener());

        item.setVisible(!items.isEmpty());
    }

    private MenuItem.OnActionExpandListener createActionExpandListener() {
        return new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding marks the search active and posts a SearchStateEvent with false;
                // collapsing posts the true counterpart through resetSearchState.
                searchActive = true;
                SharedStateHolder.getInstance().post(
                    new SearchStateEvent(false)
                );
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // If selection is still active, the contextual menu is put back and its item
                // states are recomputed. onPrepareActionMode reads the bar menu, not its menu
                // argument, so passing null is enough.
                resetSearchState();
                if (selectionActionMode.isActive()) {
                    toolbarController.setBottomAppBarMenu(
                        getActionMenuRes()
                    );
                    onPrepareActionMode(
                        selectionActionMode.getActionMode(),
                        null
                    );
                }
                return true;
            }
        };
    }

    private SearchView.OnQueryTextListener createQueryTextListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and every text change rerun the filter, so the results follow the
                // typing.
                applySearchQuery(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                applySearchQuery(newText);
                return true;
            }
        };
    }

    private void resetSearchState() {
        // The empty state is recomputed from the current row count without a query. The rows in
        // items are not filtered again here.
        emptyState.updateState(items.size() == 0, null);
        searchActive = false;
        searchQuery = "";
        SharedStateHolder.getInstance().post(new SearchStateEvent(true));
    }

    /**
     * The query is stored first so a later refreshHosts reuses it; then items is rebuilt and the
     * adapter is given the same query.
     */
    private void applySearchQuery(String query) {
        searchQuery = query;
        filterKnownHosts(query);
        if (adapter != null) {
            adapter.setSearchQuery(query);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each whitespace-separated token adds the hosts whose lowercased address contains it, so
     * tokens are OR-ed. Order follows token order and then list order, with no duplicates. Tokens
     * are lowercased too, so matching ignores case.
     */
    private void filterKnownHosts(String query) {
        List filtered =
            new ArrayList(knownHosts.size());

        // TextUtils.isEmpty also covers null, so a null or empty query keeps every known host.
        if (TextUtils.isEmpty(query)) {
            filtered.addAll(knownHosts);
        } else {
            // Trimming first avoids a leading empty token; ' web  10.0 ' gives the tokens 'web'
            // and '10.0'. A query made only of spaces trims to a single empty token, which every
            // address contains, so all hosts with an address are kept.
            for (String token : query.trim().split("\\s+")) {
                List knownHostList = knownHosts;

                for (int i = 0; i < knownHostList.size(); i++) {
                    KnownHost host =
                        (KnownHost) knownHostList.get(i);
                    String hostName = host.getHost();

                    // A host with a null address never matches a non-empty token.
                    if (hostName != null) {
                        hostName = hostName.toLowerCase(
                            Locale.ENGLISH
                        );

                        if (hostName.contains(token.toLowerCase(Locale.ENGLISH))
                            && !filtered.contains(host)) {
                            filtered.add(host);
                        }
                    }
                }
            }
        }

        // items is refilled in place so the adapter keeps working on the same list object.
        items.clear();
        Iterator filteredIterator = filtered.iterator();

        while (filteredIterator.hasNext()) {
            KnownHost host =
                (KnownHost) filteredIterator.next();
            items.add(createHostItem(host));
        }

        boolean isEmpty = items.size() == 0;
        emptyState.updateState(
            isEmpty,
            query
        );
    }

    private KnownHostsAdapter.KnownHostItem createHostItem(
        KnownHost host
    ) {
        StringBuilder aliasBuilder = new StringBuilder();
        String address = host.getHost();
        String hostName = address == null ? null
            : address.startsWith("[") && address.contains("]")
                ? address.substring(1, address.indexOf("]"))
                : address.split(":")[0].replace("[", "").replace("]", "");

        Iterator iterator = hosts.iterator();

        while (iterator.hasNext()) {
            Host baseConnection =
                (Host) iterator.next();

            // The first match's alias is appended as it is; later matches add ', alias' only when
            // that alias is non-empty. Matches with aliases 'web', '' and 'prod' give 'web, prod'.
            // If the first alias is empty the builder stays empty, so the next match is treated as
            // the first.
            if (hostName != null && hostName.equals(baseConnection.getHost())) {
                if (aliasBuilder.length() == 0) {
                    aliasBuilder.append(baseConnection.getAlias());
                } else if (!TextUtils.isEmpty(
                    baseConnection.getAlias()
                )) {
                    aliasBuilder.append(", ")
                        .append(baseConnection.getAlias());
                }
            }
        }

        return new KnownHostsAdapter.KnownHostItem(
            host, aliasBuilder.toString()
        );
    }

    /**
     * Pull-to-refresh only starts a full sync; updateRefreshing stops the spinner once the
     * sync-in-progress live data turns false.
     */
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return () -> KnownHostsFragment2.startSync();
    }

    private static void startSync() {
        ServiceContainer.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * Runs on every refresh that happens outside search, and after selection ends. The menu is set
     * before setupSearchView so the search item can be found in it, and the search controller is
     * rebuilt each time.
     */
    protected void setupToolbar() {
        toolbarController.bind(requireActivity());
        toolbarController.setFabVisibilityCondition(
            KnownHostsFragment2::alwaysTrue
        );
        toolbarController.setBottomAppBarMenu(getActionMenuRes());
        toolbarController.setExtraCondition(this::isResumed);
        setupSearchView();
        toolbarController.setMenuItemClickListener(this::onContextItemClicked);
        bindMenuVisibility();
    }

    /**
     * Cell spacing comes from the grid decoration, and the padding surrounds the whole list. The
     * adapter is built on items itself, so later refills of items show up after a notify call.
     */
    protected void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);

        int horizontalSpacing = getResources().getDimensionPixelSize(
            R.dimen.horizontal_space_grid
        );
        int verticalSpacing = getResources().getDimensionPixelSize(
            R.dimen.vertical_space_grid
        );
        recyclerView.addItemDecoration(
            new GridSpacingDecoration(
                horizontalSpacing, verticalSpacing
            )
        );

        int sideHorizontalPadding = (int) getResources().getDimension(
            R.dimen.recycler_padding_right_left
        );
        int bottomPadding = (int) getResources().getDimension(
            R.dimen.recycler_padding_bottom
        );
        int topPadding = (int) getResources().getDimension(
            R.dimen.recycler_padding_top
        );
        recyclerView.setPadding(
            sideHorizontalPadding, topPadding,
            sideHorizontalPadding, bottomPadding
        );

        adapter = new KnownHostsAdapter(items, this);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, and the vault filter menu item
        // would never be added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        final View root = inflater.inflate(
            R.layout.grid_view_layout,
            container, false
        );

        // With a parent and the default attach, inflate adds the layout to content_frame and
        // returns that frame, so content is the frame rather than the inflated root.
        ViewGroup content = (ViewGroup) inflater.inflate(
            R.layout.known_hosts_recycler_fragment,
            root.findViewById(R.id.content_frame)
        );

        ViewGroup emptyContainer =
            content.findViewById(R.id.empty_view_container);

        // A zero layout id or a missing container skips the empty view setup, and emptyState is
        // then left without a view.
        if (getEmptyLayoutRes() != 0 && emptyContainer != null) {
            View emptyRoot = inflater.inflate(
                getEmptyLayoutRes(),
                emptyContainer
            );
            emptyState.setEmptyView(emptyRoot);
            emptyState.setHintText(R.string.empty_hint_known_hosts);
            emptyState.setSearchHint(root.findViewById(R.id.search_hint));
        }

        // The recycler view has to exist here, because listHelper is attached to it a few lines
        // below.
        setupRecyclerView(root);
        setupToolbar();

        swipeRefreshLayout =
            root.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshHelper.applyStyle(swipeRefreshLayout);
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());
        listHelper.attach(getActivity(), recyclerView);

        // Observing with the view lifecycle owner removes the observer when the view is destroyed.
        TermiusStorage.getInstance().getSyncInProgressLiveData().observe(
            getViewLifecycleOwner(),
            context -> KnownHostsFragment2.this.updateRefreshing(context)
        );

        return root;
    }

    /**
     * Only ever turns the spinner off, treating null like false; a true value leaves the spinner
     * as the swipe gesture set it.
     */
    private void updateRefreshing(Boolean refreshing) {
        if (refreshing == null || !refreshing) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private static Boolean alwaysTrue() {
        return Boolean.TRUE;
    }

    @Override
    public void onDestroyView() {
        // listHelper was attached in onCreateView, so it is detached together with the view.
        listHelper.detach();
        super.onDestroyView();
    }

    /**
     * In selection mode a tap toggles the row: deselecting the last row ends the action mode, and
     * any other change makes the mode prepare its menu again. Outside selection the tap clears the
     * search state and asks actions to open the host; nothing opens if no actions listener was
     * set.
     */
    @Override
    public void onItemClick(int position, CheckedChangeListener eventListener) {
        if (selectionActionMode.isActive()) {
            // The duration set here is read back right away for the row's checked-change callback.
            adapter.setAnimationDuration(300);

            if (adapter.toggleSelection(position)) {
                eventListener.onCheckedChanged(
                    adapter.isItemSelected(position),
                    adapter.getAnimationDuration()
                );

                if (adapter.getSelectedCount() == 0) {
                    selectionActionMode.getActionMode().finish();
                } else {
                    selectionActionMode.getActionMode().invalidate();
                }
            }
        } else {
            if (searchActive) {
                resetSearchState();
            }

            KnownHostsAdapter.KnownHostItem item =
                (KnownHostsAdapter.KnownHostItem) items.get(position);

            if (actions != null) {
                actions.openHost(item.host);
            }
        }
    }

    @Override
    public boolean onItemLongClick(
        int position,
        CheckedChangeListener eventListener
    ) {
        // A long press is handleItemPress without a touch point.
        return this.handleItemPress(position, null, eventListener);
    }

    /**
     * Returns false after collapsing an expanded search and true otherwise, including when
     * searchActive is set but no expanded controller exists.
     */
    public boolean handleBackPress() {
        if (searchActive) {
            if (searchController != null && searchController.isExpanded()) {
                searchController.collapse();
                return false;
            }
        }
        return true;
    }

    public void clearSearchActive() {
        searchActive = false;
    }

    /**
     * Runs from the action mode and also directly after the search collapses. It works on the
     * bottom app bar menu rather than the mode's own menu. An empty selection ends the mode;
     * otherwise the title shows the count, and the menu items are recomputed only when no search
     * is active.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        canShowVaults();

        Menu toolbarMenu = toolbarController.getMenu();
        if (toolbarMenu == null) {
            return false;
        }

        List selectedPositions = adapter.getSelectedPositions();
        if (selectedPositions.isEmpty()) {
            mode.finish();
            return false;
        }

        mode.setTitle(
            getString(
                R.string.d_selected,
                selectedPositions.size()
            )
        );

        if (searchActive) {
            return true;
        }

        actionMenuController.setItems(items);
        actionMenuController.updateMenu(
            toolbarMenu,
            selectedPositions
        );

        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        AvoAnalytics.getInstance().reportSelectionModeOpened(
            KeyActionsContract.Screen.KNOWN_HOSTS
        );
        selectionActionMode.onActionModeCreated(mode, menu, 0);

        // Removing the search listeners keeps later expand, collapse or text events from changing
        // searchActive or searchQuery while selection runs. searchActive is cleared so
        // onPrepareActionMode updates the menu items, and restoreSearch lets onDestroyActionMode
        // reopen the search.
        if (searchActive) {
            restoreSearch = true;

            if (searchController != null) {
                searchController.setOnActionExpandListener(null);
                searchController.setOnQueryTextListener(null);
                searchActive = false;
            }
        }
        toolbarController.setBottomAppBarMenu(getActionMenuRes());
        requireActivity()
            .getWindow()
            .setStatusBarColor(
                ThemeUtils.resolveThemeColor(
                    requireContext(),
                    R.attr.termius_background_foreground
                )
            );

        return true;
    }

    @Override
    public boolean onActionItemClicked(
        ActionMode mode,
        MenuItem item
    ) {
        // Add-to-host and delete end the action mode afterwards. Move-to-vault returns early and
        // leaves it open, because onVaultSelected and showMoveDialog still read the selected
        // positions. Unknown item ids return false.
        final List selectedPositions = this.adapter.getSelectedPositions();

        final int itemId = item.getItemId();

        if (itemId == R.id.add_to_host) {
            // Only the first selected row is used, even when more than one is selected.
            int position = this.adapter.getSelectedPositions().get(0);
            KnownHostsAdapter.KnownHostItem hostItem =
                (KnownHostsAdapter.KnownHostItem) this.items.get(position);
            // "[host]:port" gives the text inside the brackets and the port after them. An IPv6
            // address without brackets has more than one ':' and is kept whole as the host. A
            // non-numeric port throws NumberFormatException.
            String address = hostItem.host.getHost();
            String[] hostParts =
                address.startsWith("[") && address.contains("]")
                    ? new String[] {address.substring(1, address.indexOf("]")),
                        address.substring(address.indexOf("]") + 1).replaceFirst("^:", "")}
                    : !address.startsWith("[") && address.indexOf(':') != address.lastIndexOf(':')
                    ? new String[] {address} : address.split(":");
            hostParts[0] =
                hostParts[0].replace("[", "").replace("]", "");

            final Host connection;

            // Traces: '[fe80::1]:2200' gives host 'fe80::1' and port 2200; 'example.org:22' gives
            // 'example.org' and 22; '[fe80::1]' leaves an empty port part, so the host-only
            // constructor is used; 'example.org' has no second part.
            if (hostParts.length > 1) {
                if (!TextUtils.isEmpty(hostParts[1])) {
                    int port =
                        Integer.parseInt(hostParts[1]);
                    final SshProperties sshProperties =
                        new SshProperties(
                            Integer.valueOf(port),
                            null, null, null,
                            null, null, null
                        );
                    connection = new Host(
                        hostParts[0],
                        null,
                        sshProperties
                    );
                } else {
                    connection = new Host(hostParts[0]);
                }

            } else {
                connection = new Host(hostParts[0]);
            }

            connection.setId(-1L);
            this.actions.connect(connection);

        } else if (itemId == R.id.delete) {
            this.deleteSelectedHosts();
        } else if (itemId == R.id.move_to_vault) {
            this.moveToVault(selectedPositions, "Move");
            return true;

        } else {
            return false;
        }

        if (mode != null) {
            mode.finish();
        }

        return true;
    }

    /**
     * Bottom app bar clicks land here. They count only while selection is active and are then
     * handled like action mode items.
     */
    private boolean onContextItemClicked(MenuItem item) {
        if (!selectionActionMode.isActive()) {
            return false;
        }
        return onActionItemClicked(
            selectionActionMode.getActionMode(),
            item
        );
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        selectionActionMode.onActionModeDestroyed();
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
        setupToolbar();

        if (restoreSearch) {
            SearchViewController controller = searchController;
            if (controller != null) {
                String query = searchQuery;
                controller.expand();
                searchActive = true;
                controller.setQuery(query);
                restoreSearch = false;
            }
        }
    }

    public int getContextualMenuRes() {
        return R.menu.known_hosts_contextual_menu;
    }

    /**
     * True only when at least one position is given and every row's vault id equals the given id,
     * where null matches only null. Ids [5, 5] against 5 give true, [5, null] against 5 give
     * false, and an empty list gives false.
     */
    private boolean allItemsEncryptedWith(
        List positions,
        Long encryptedWithId
    ) {
        boolean allMatch = positions.size() > 0;

        for (int index = 0; index < positions.size(); index++) {
            int position = (Integer) positions.get(index);
            KnownHostsAdapter.KnownHostItem item =
                (KnownHostsAdapter.KnownHostItem) this.items.get(position);

            if (encryptedWithId == null) {
                if (item.host.getEncryptedWith() != null) {
                    allMatch = false;
                }
            } else if (!encryptedWithId.equals(
                item.host.getEncryptedWith()
            )) {
                allMatch = false;
            }
        }

        return allMatch;
    }

    private boolean hasSingleSelection() {
        return adapter.getSelectedPositions().size() == 1;
    }

    private boolean equalsEncryptedWith(Long left, Long right) {
        return Objects.equals(left, right);
    }

    @Override
    public void onSetupTalmeLioClick() {
        KeyActionsContract.Origin origin =
            KeyActionsContract.Origin.VAULT_PICKER;
        List selectedIdentifiers =
            getSelectedIdentifiers();

        if (!selectedIdentifiers.isEmpty()) {
            origin = KeyActionsContract.Origin.CONTEXT_MULTISELECT_KNOWN_HOSTS;
            KeyActionsContract.MenuAction menuAction =
                KeyActionsContract.MenuAction.KNOWN_HOSTS_MULTIMINUSSELECT_CONTEXT_MENU;
            KeyActionsContract.MenuTarget menuTarget =
                KeyActionsContract.MenuTarget.KNOWN_HOSTS_MULTIMINUSSELECT;

            if (selectedIdentifiers.size() == 1) {
                origin = KeyActionsContract.Origin.CONTEXT_KNOWN_HOSTS;
                menuAction = KeyActionsContract.MenuAction.KNOWN_HOSTS_CONTEXT_MENU;
                menuTarget = KeyActionsContract.MenuTarget.KNOWN_HOSTS;
            }

            tracker.reportContextMenuUsed(menuAction, menuTarget);
        }

        selectionActionMode.finish();
        startVaultSetupFlow(selectedIdentifiers, origin);
    }

    private void startVaultSetupFlow(
        List identifiers,
        KeyActionsContract.Origin origin
    ) {
        // The same random flow id goes to both the analytics start event and the onboarding
        // destination, which links the two.
        String flowId =
            UUID
                .randomUUID()
                .toString();

        tracker.reportVaultFlowStarted(origin, flowId);

        NavigationPopUpWhenLargeActivity.Companion.start(
            requireActivity(),
            new NavigationPopUpWhenLargeActivity.NavigationDestination.SetupTalmeLioFlow(
                new NavigationPopUpWhenLargeActivity.SetupTalmeLioFlowStartDestination.Onboarding(
                    identifiers,
                    flowId
                )
            )
        );
    }

    /**
     * Maps each selected row to a typed identifier holding the database id and the model class.
     */
    private List getSelectedIdentifiers() {
        List identifiers =
            new ArrayList();
        List indexes = adapter.getSelectedPositions();
        List hosts = this.items;

        for (int i = 0; i < indexes.size(); i++) {
            int index = (Integer) indexes.get(i);
            long id =
                ((KnownHostsAdapter.KnownHostItem)
                    hosts.get(index)).host.getId();

            // A missing local id is skipped, as in getLocalItemsByPositions.
            KnownHostsDBModel model = knownHostsDb.getItemByLocalId(id);

            if (model != null) {
                identifiers.add(
                    new TypedEntityIdentifier(
                        model.getIdInDatabase(),
                        model.getClass()
                    )
                );
            }
        }

        return identifiers;
    }

    private void showVaultSelector() {
        boolean allowOpenLink = !appController.isTalmeLioAvailable();
        vaultSelector = new VaultsFilterBottomSheet(
            this,
            allowOpenLink
        );
        vaultSelector.show(
            requireActivity().getSupportFragmentManager(),
            "VaultSelectorBottomSheetDialogTag"
        );
    }

    /**
     * Returns a Unit-typed null so the method reference fits the Kotlin callback that
     * createFilterMenuItem takes.
     */
    private Unit openVaultSelector() {
        showVaultSelector();
        return null;
    }

    @Override
    public void onVaultFilterChanged() {
        knownHostsFilter.invokeCallback();
        refreshHosts();
    }

    private boolean canShowVaults() {
        return appController.isVaultsEnabled();
    }

    public void dismissVaultDialogs() {
        if (vaultSelector != null) {
            vaultSelector.dismiss();
        }
        if (editorVaultSelector != null) {
            editorVaultSelector.dismiss();
        }
    }

    /**
     * Chooses the vault preselected in the dialog: the row's own vault for a single selection, the
     * shared vault when all rows agree, and -1 otherwise. Rows in vaults 3 and 3 preselect 3; rows
     * in vaults 3 and 7 give -1. With no positions, no dialog opens.
     */
    private void moveToVault(List positions, String contentDescription) {
        if (positions.size() > 0) {
            KnownHostsAdapter.KnownHostItem item =
                (KnownHostsAdapter.KnownHostItem) items.get(
                    (Integer) positions.get(0)
                );
            Long encryptedWithId = getEncryptedWithId(item);
            final Long initialVaultId;

            if (hasSingleSelection()) {
                initialVaultId = encryptedWithId;
            } else if (allItemsEncryptedWith(
                positions, encryptedWithId
            )) {
                initialVaultId = encryptedWithId;
            } else {
                initialVaultId = -1L;
            }

            showEditorVaultSelector(initialVaultId, contentDescription);
        }
    }

    private void showEditorVaultSelector(
        Long initialVaultId,
        String contentDescription
    ) {
        editorVaultSelector =
            new EditorVaultSelectorDialog(
                VaultSelectorArgs.Companion.create(
                    initialVaultId,
                    contentDescription
                ),
                false,
                this
            );
        editorVaultSelector.show(
            requireActivity().getSupportFragmentManager(),
            "EditorVaultSelectorBottomSheetDialogTag"
        );
    }

    @Override
    public int getTitleRes() {
        return R.string.known_hosts_identities;
    }

    @Override
    public void onVaultSelected(HostGroupSelection selection) {
        List positions = adapter.getSelectedPositions();
        final Long encryptedWithId =
            getEncryptedWithId(
                (KnownHostsAdapter.KnownHostItem) items.get((Integer) positions.get(0))
            );
        final Long requestedVaultId = selection.getVaultId();

        if (allItemsEncryptedWith(positions, encryptedWithId)
            && equalsEncryptedWith(encryptedWithId, requestedVaultId)) {
            dismissEditorVaultSelector();
        } else {
            showMoveDialog(selection);
        }
    }

    private void dismissEditorVaultSelector() {
        if (editorVaultSelector != null) {
            editorVaultSelector.dismiss();
            editorVaultSelector = null;
        }
    }

    /**
     * The positions are read before the selection is finished. The rows are then mapped to
     * database models, grouped for the target vault and passed to CredentialsMover with this
     * fragment as the callback. The list refresh and the full sync start right after that call,
     * without waiting for a move callback.
     */
    private void showMoveDialog(HostGroupSelection selection) {
        List positions = adapter.getSelectedPositions();
        selectionActionMode.finish();
        List localItems = getLocalItemsByPositions(positions);
        List groups =
            SelectionSorter.Companion.prepareForMove(
                localItems,
                selection.getVaultId()
            );

        CredentialsMover.Companion.moveCredentials(
            groups,
            selection.getVaultId(),
            selection.getCredentialsMode(),
            "context_menu",
            this
        );
        refreshHosts();
        startSync();
    }

    private Long getEncryptedWithId(
        KnownHostsAdapter.KnownHostItem item
    ) {
        return item.host.getEncryptedWith();
    }

    /**
     * Rows whose local id has no database row are skipped, so the result can be shorter than
     * positions.
     */
    private List getLocalItemsByPositions(List positions) {
        List result =
            new ArrayList();
        List hosts = this.items;

        for (int i = 0; i < positions.size(); i++) {
            int pos = (Integer) positions.get(i);
            long id =
                ((KnownHostsAdapter.KnownHostItem)
                    hosts.get(pos)).host.getId();

            KnownHostsDBModel model =
                knownHostsDb.getItemByLocalId(id);

            if (model != null) {
                result.add(model);
            }
        }

        return result;
    }

    @Override
    public void onResume() {
        // Pull-to-refresh is enabled only while sync is on. Every resume reloads both lists, which
        // also clears any selection.
        super.onResume();

        if (!TermiusStorage.getInstance().isSyncEnabled()) {
            swipeRefreshLayout.setEnabled(false);
        } else {
            swipeRefreshLayout.setEnabled(true);
        }

        refreshHosts();
        bindMenuVisibility();
    }

    @Override
    public void onCreateOptionsMenu(
        Menu menu,
        MenuInflater inflater
    ) {
        super.onCreateOptionsMenu(menu, inflater);

        if (getActivity() != null) {
            VaultFilterMenu.companion.createFilterMenuItem(
                VaultItemFilter.Companion.getInstance(),
                menu,
                inflater,
                this::openVaultSelector
            );
        }
    }

    private void bindMenuVisibility() {
        toolbarController.setHideCallback(
            this::isMenuEmpty
        );
    }

    /**
     * Hides the bar when there is no menu or none of its items are visible; the argument is
     * ignored.
     */
    private Boolean isMenuEmpty(Object hidden) {
        Menu menu = toolbarController.getMenu();
        return menu == null || !menu.hasVisibleItems();
    }

    /**
     * When no selection is active, this toggles the pressed row and starts the action mode only if
     * the toggle succeeded. During selection it acts as a tap. It always reports the press as
     * handled, and the point is not used.
     */
    public boolean handleItemPress(
        int position,
        Point point,
        CheckedChangeListener eventListener
    ) {
        adapter.setAnimationDuration(300);

        if (!selectionActionMode.isActive()) {
            if (adapter.toggleSelection(position)) {
                eventListener.onCheckedChanged(
                    adapter.isItemSelected(position),
                    adapter.getAnimationDuration()
                );
                selectionActionMode.startActionMode(
                    (AppCompatActivity) getActivity(),
                    this
                );
            }
        } else {
            onItemClick(position, eventListener);
        }

        return true;
    }

    public void refreshHosts() {
        // Rebuild order: reload filtered known hosts, then saved hosts for aliases, then reapply
        // the current query. The adapter's highlight query is set to the same query.
        knownHosts.clear();

        List allItems =
            knownHostsDb.getKnownHostsItems();
        List filteredItems =
            knownHostsFilter.filterKnownHosts(allItems);
        knownHosts.addAll(filteredItems);

        hosts.clear();
        hosts.addAll(hostsDb.getItemsForBaseAdapter());
        filterKnownHosts(searchQuery);

        // Reloading can shift row positions, so the selection is cleared and any running action
        // mode is ended.
        if (adapter != null) {
            adapter.clearSelection();
            adapter.setSearchQuery(searchQuery);
            adapter.notifyDataSetChanged();
            if (selectionActionMode.isActive()) {
                selectionActionMode.finish();
            }
        }

        // The toolbar is rebuilt only when no search is active, so an open search view is left as
        // it is.
        if (getActivity() != null && !searchActive) {
            setupToolbar();
        }
    }

    /**
     * Selected positions are turned into local ids from items, boxed and then unboxed with
     * ArrayUtils, and passed to actions.deleteHosts. The selection is cleared and the adapter
     * notified, but items is not rebuilt here.
     */
    public void deleteSelectedHosts() {
        List encryptedHostIds = new ArrayList<>();
        List selectedPositions = adapter.getSelectedPositions();
        adapter.clearSelection();

        if (selectedPositions != null) {
            for (Integer position : (List<Integer>) selectedPositions) {
                long localId = ((KnownHostsAdapter.KnownHostItem) items.get(position)).host.getId();
                encryptedHostIds.add(localId);
            }

            Long[] hostIdsArray = new Long[encryptedHostIds.size()];
            encryptedHostIds.toArray(hostIdsArray);

            long[] databaseIds = ArrayUtils.toPrimitive(hostIdsArray);
            actions.deleteHosts(databaseIds);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Required before rows can be connected or deleted; opening a host is skipped while this is
     * unset.
     */
    public void setActionsListener(KnownHostsActions actionsListener) {
        actions = actionsListener;
    }

    public void onMoveFailed() {
    }

    @Override
    public void onMoveConflicts(
        ArrayList conflicts,
        ConflictsEntities entities,
        Long destinationVaultId,
        String origin
    ) {
    }

    @Override
    public void onMoveResolved(RecreatedCredentialsInfo result) {
        if (editorVaultSelector != null) {
            editorVaultSelector.onActionApplied();
        }
    }
}
