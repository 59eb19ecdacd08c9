/*
 * Shows the saved port forwarding rules in a grid and lets the user filter them by search text and
 * vault, connect or disconnect them, and act on a multi-selection. refreshRules loads rules from
 * the database and applies the vault filter into allRuleItems. filterRules then narrows that into
 * ruleItems, the list the recycler adapter shows. A long press starts an action mode whose bottom
 * bar menu drives connect, edit, delete, close, and copy or move to another vault. Copy and move
 * pass through vault and credentials-mode dialogs, may open a conflicts screen, and report start
 * and completion analytics tied together by wizardId.
 */
package portforwarding;

import app.vault.ui.RecreatedCredentialsInfo;
import app.vault.ui.VaultRepositoryHolder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowQueue;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.TypedEntityIdentifier;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.HotkeyEvents;
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity;
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity;
import com.server.auditor.ssh.client.navigation.PortForwardingEditRuleArgs;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingTypeSelector;
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData;
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData;
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData;
import com.server.auditor.ssh.client.widget.CredentialsModeBottomSheet;
import com.server.auditor.ssh.client.widget.EditorVaultSelectorDialog;
import com.server.auditor.ssh.client.widget.SelectionListener;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;
import com.server.auditor.ssh.client.widget.VaultFilterListener;
import com.server.auditor.ssh.client.widget.VaultSelectionListener;
import com.server.auditor.ssh.client.widget.VaultsFilterBottomSheet;

import app.accounts.SyncConflictRuleChecker;
import app.connection.ConnectionType;
import app.credentials.CredentialsMover;
import app.di.ServiceContainer;
import app.quaviria.CheckedChangeListener;
import app.quaviria.GridSpacingDecoration;
import app.history.ActionModeHelper;
import app.hostmenu.SearchViewController;
import app.hostmenu.SelectionMenuController2;
import app.hostmenu.SharedStateHolder;
import app.hostmenu.ThemeUtils;
import app.hostmenu.VaultFilterMenu;
import app.navigation.BottomAppBarFabController;
import app.navigation.EmptyStateView;
import app.navigation.ListScreenCallbacks;
import app.navigation.ResponsiveGridController;
import app.navigation.SearchStateEvent;

import app.conflicts.ConflictsEntities;
import app.vaultselector.VaultSelectorArgs;
import conflicts.ConflictsArgDataMapper;

import app.grouping.SelectionSorter;

import copying.CopyWorker;

import vault.VaultItemFilter;

import app.screens.ListLoadingHost;

import app.selection.HostGroupSelection;

import app.analytics.AvoAnalytics;
import app.analytics.KeyActionsContract;

import tracking.VaultActionMapper;

import trackingevents.MoveCopyCompletedEvent;
import trackingevents.MoveCopyStartedEvent;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the recycler adapter's item listener, the action mode callback for multi-selection,
 * and the receiver of vault selector, credentials mode and move results, so most flows enter
 * through the interface methods below and share the adapter's current selection.
 */
public class PortForwardingRulesFragment extends Fragment implements ListLoadingHost, ActionMode.Callback, ContainerModel.OnItemInteractionListener, SelectionListener, VaultSelectionListener, CredentialsMover.MoveCallback, VaultFilterListener, ListScreenCallbacks {

    /**
     * Analytics reporter used by onPrimaryActionRequested and startTalmeLioSetup; the other
     * reports fetch the same singleton directly.
     */
    private final AvoAnalytics storage = AvoAnalytics.getInstance();
    /**
     * Attached to the recycler in onCreateView and detached in onDestroyView, so it lives only as
     * long as the view.
     */
    private final ResponsiveGridController selectionHelper       = new ResponsiveGridController();
    /**
     * refreshRules uses this to load view items; rulesRepository comes from the same getter and is
     * used to reload full models by local id.
     */
    private final PFRulesDBAdapter        pfRulesAdapter         = ServiceContainer.getInstance().getPfRulesDbAdapter();
    private final EmptyStateView emptyHintHelper = new EmptyStateView();
    private final BottomAppBarFabController toolbarHelper = new BottomAppBarFabController();
    /**
     * Shared vault filter applied in refreshRules; onVaultFilterChanged notifies it and reloads.
     */
    private final VaultItemFilter ruleFilter      = VaultItemFilter.Companion.getInstance();
    private final TermiusStorage        appSettings = TermiusStorage.getInstance();
    private final PFRulesDBAdapter            rulesRepository = ServiceContainer.getInstance().getPfRulesDbAdapter();
    private final SelectionMenuController2    ruleMenuHelper = new SelectionMenuController2();
    /**
     * startConflictsFlow uses this to decide whether every conflicting entity is a rule, which
     * picks the port forwarding conflicts screen.
     */
    private final SyncConflictRuleChecker             conflictsChecker = new SyncConflictRuleChecker();
    private final MenuProvider                               menuProvider = new MenuProvider() {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
            VaultFilterMenu.companion.createFilterMenuItem(VaultItemFilter.Companion.getInstance(), menu, inflater, PortForwardingRulesFragment.this::onVaultSelectorRequested);
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            // Returning false leaves every item to other handlers; the filter item opens the vault
            // selector through the callback passed when the item is created.
            return false;
        }
    };
    /**
     * Created in setupRecyclerView and null until onCreateView runs, which is why refreshRules and
     * searchRules check it.
     */
    protected ContainerModel adapter;
    /**
     * Rows currently shown after the search filter; the adapter's selected positions index into
     * this list. setRules refills this same instance in place rather than replacing it.
     */
    protected List<ContainerModel.Container> ruleItems = new ArrayList<>();
    /**
     * Every rule that passes the vault filter, before search; filterItems reads from it.
     */
    protected List<PFRuleViewItem> allRuleItems = new ArrayList<>();
    protected ActionModeHelper               selectionMode = new ActionModeHelper();
    /**
     * Models captured by handleVaultAction so the completion event can describe them after the
     * selection has been cleared.
     */
    private List<RuleDBModel> actionRules = new ArrayList<>();
    private RuleActionListener connectListener;
    /**
     * Last search text; refreshRules reapplies it so reloads keep the current filter. It is
     * cleared when the search view collapses.
     */
    private String searchQuery = "";
    /**
     * Random id created for each copy or move in startMoveOrCopy and sent with every later
     * analytics event and conflicts intent of that flow, so they can be joined.
     */
    private String wizardId = "";
    /**
     * True while the search view is expanded; it suppresses toolbar refreshes, affects FAB
     * visibility, and is carried across an action mode through actionModeRestored.
     */
    private boolean  searchActive = false;
    private SearchViewController searchMenuHelper = null;
    /**
     * Set when an action mode starts during a search; onDestroyActionMode then re-expands the
     * search with searchQuery and resets this flag.
     */
    protected Boolean actionModeRestored = false;
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView                    recyclerView;
    /**
     * Launches the rule wizard and the rule editor; a successful result starts a full sync.
     */
    private ActivityResultLauncher<Intent> navigationLauncher;

    /**
     * Vault filter sheet, vault target dialog and credentials mode sheet are kept so
     * dismissAllSheets and dismissSheets can reach whichever is open.
     */
    private VaultsFilterBottomSheet vaultSelectorSheet;
    private EditorVaultSelectorDialog editorVaultSelector;
    private CredentialsModeBottomSheet editorVaultSelectorSheet;

    /**
     * Launches the conflicts screens; its result handler refreshes only on result code 1001.
     */
    private ActivityResultLauncher<Intent> conflictsLauncher;

    /**
     * Rebuilds ruleItems by wrapping each view item in a Container; callers must notify the
     * adapter afterwards.
     */
    public void setRules(List<PFRuleViewItem> items) {
        ruleItems.clear();
        addRuleItems(items);
    }


    private void addRuleItems(List<PFRuleViewItem> keys) {
        for (PFRuleViewItem item : keys) {
            ruleItems.add(new ContainerModel.Container(item));
        }
    }

    public void clearSearchFlag(){
        searchActive = false;
    }

    /**
     * Lowercases the query with a fixed locale so matching does not change with the device
     * language. Shows the empty hint when no row survives, passing the query along.
     */
    private void filterRules(String query) {
        List<PFRuleViewItem> filteredResults = filterItems(query.toLowerCase(Locale.ENGLISH));
        setRules(filteredResults);
        emptyHintHelper.updateState(ruleItems.size() == 0, query);

    }

    /**
     * Expects a query that is already lowercased. An empty query keeps everything. Otherwise the
     * query is split on whitespace, and an item is kept if any token appears in its URI,
     * description, host or label, so tokens are ORed, not ANDed. Results are ordered by the first
     * token that matched: for "web db", items matching "web" come first in list order, then items
     * matching only "db".
     */
    protected List<PFRuleViewItem> filterItems(String query) {
        List<PFRuleViewItem> filteredKeys = new ArrayList<>(allRuleItems.size());
        if (query.isEmpty()) {
            filteredKeys.addAll(allRuleItems);
        } else {
            String[] tokens = query.split("\\s+");
            for (String token : tokens) {
                for (PFRuleViewItem item : allRuleItems) {
                    // Each matcher skips items already added, so an item hit by several fields or
                    // tokens appears once.
                    matchUri(filteredKeys, token, item);
                    matchDescription(filteredKeys, token, item);
                    matchHost(filteredKeys, token, item);
                    matchLabel(filteredKeys, token, item);
                }
            }
        }
        return filteredKeys;
    }

    private void matchLabel(List<PFRuleViewItem> filteredKeys, String token,
                           PFRuleViewItem item) {
        String label = item.getLabel();
        // Null labels never match; the contains check on filteredKeys keeps each item at most once
        // in the result.
        if (label != null && label.toLowerCase(Locale.ENGLISH).contains(token) && !filteredKeys.contains(item)) {
            filteredKeys.add(item);
        }
    }

    private void matchHost(List<PFRuleViewItem> filteredKeys, String token,
                           PFRuleViewItem item) {
        String host = item.getHost();
        if (host != null && host.toLowerCase(Locale.ENGLISH).contains(token) && !filteredKeys.contains(item)) {
            filteredKeys.add(item);
        }
    }


    private void matchDescription(List<PFRuleViewItem> filteredKeys, String token,
                                  PFRuleViewItem item) {
        String description = item.getDescription();
        if (description != null && description.toLowerCase(Locale.ENGLISH).contains(token) && !filteredKeys.contains(item)) {
            filteredKeys.add(item);
        }
    }

    private void matchUri(List<PFRuleViewItem> filteredKeys, String token,
                          PFRuleViewItem item) {
        URI uri = item.getUri();
        // Matches against the URI's full string form, so a token found in any part of it counts.
        if (uri != null && uri.toString().toLowerCase(Locale.ENGLISH).contains(token) && !filteredKeys.contains(item)) {
            filteredKeys.add(item);
        }
    }


    private int getEmptyLayoutId() {
        return R.layout.port_forwarding_empty_layout;
    }

    public int getContextMenuId() {
        return R.menu.pfrules_contextual_menu;
    }

    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        // Pull-to-refresh starts a full sync rather than reloading the list directly.
        return PortForwardingRulesFragment::startSync;
    }

    private static void startSync() {
        ServiceContainer.getInstance().getSyncServiceHelper().startFullSync();
    }

    private void onToolbarAction(View view) {
        connectSelected();
    }

    /**
     * While the action mode is active, the bottom bar shows the contextual rules menu; otherwise
     * it shows the grid menu.
     */
    private int getMenuId() {
        return selectionMode.isActive() ? getContextMenuId() : R.menu.grid_menu;
    }

    /**
     * FAB visibility condition installed by setupToolbar. It scans all hosts for one whose type is
     * not local; if none exists, it also switches the empty hint to the no-hosts text, which is
     * not switched back here. Returns true when there is no such host, a search is open, or two or
     * more rows are selected. Returns false only when hosts exist, no search is open, and at most
     * one row is selected.
     */
    private Boolean checkHostsAvailable() {
        List<Host> items = ServiceContainer.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();
        boolean hasHosts = false;
        for (Host host : items) {
            if (host.getType() != ConnectionType.local) {
                hasHosts = true;
                break;
            }
        }

        if (!hasHosts) {
            emptyHintHelper.setHintText(R.string.empty_hint_pfrules_no_hosts);
        }

        return !(hasHosts && !searchActive && adapter.getSelectedItems().size() <= 1);
    }

    private void showMultikeyPromotion() {
        NavigationPopUpWhenLargeActivity.Companion.start(requireActivity(),
                NavigationPopUpWhenLargeActivity.NavigationDestination.MultikeyPromotionFlow.INSTANCE);
    }

    /**
     * Hide callback for the toolbar helper: returns true only when isReady holds and the bottom
     * bar menu is missing or has no visible item.
     */
    private Boolean shouldShowMenu(Boolean isReady) {
        boolean hasMenu = toolbarHelper.getMenu() != null && toolbarHelper.getMenu().hasVisibleItems();
        return isReady && !hasMenu;
    }

    /**
     * Dismisses the vault target dialog and drops the reference, so later checks treat it as
     * closed.
     */
    private void dismissEditorSheet() {
        if (editorVaultSelector != null) {
            editorVaultSelector.dismiss();
            editorVaultSelector = null;
        }
    }

    /**
     * With exactly one row selected, the FAB connects it and ends the action mode; with none or
     * several, it opens the new-rule wizard instead.
     */
    protected void connectSelected() {
        if (adapter.getSelectedItems().size() == 1) {
            connectRule(adapter.getSelectedItems().get(0));
            selectionMode.finish();
        } else {
            startPortForwardingWizard();
        }
    }

    /**
     * Builds one id per selected position, using -1 for rows whose item type is not 1, so the
     * array stays aligned with the selection. The listener performs the deletion, then the list is
     * reloaded.
     */
    public void deleteSelected() {
        List<Integer> keys = adapter.getSelectedItems();
        if (keys.size() == 0) {
            return;
        }

        adapter.setAnimationDelay(0L);

        long[] ruleIds = new long[keys.size()];

        for (int i = 0; i < keys.size(); i++) {
            ruleIds[i] = -1L;
            int position = keys.get(i);
            if (ruleItems.get(position).getItemType() == 1) {
                ruleIds[i] = ruleItems.get(position).item.getId();
            }

        }
        connectListener.onDeleteRules(ruleIds, true);

        refreshRules();
    }

    /**
     * Observer of the login live data: while it reports true, the refresh indicator is left alone;
     * on false or null, any running refresh spinner is stopped.
     */
    private void updateRefreshing(Boolean isJwtExists) {
        if (isJwtExists != null && isJwtExists) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Tells whichever selector dialogs still exist that the action was applied; used after a copy
     * finishes or a move resolves without conflicts.
     */
    private void dismissSheets() {
        if (editorVaultSelector != null) {
            editorVaultSelector.onActionApplied();
        }
        if (editorVaultSelectorSheet != null) {
            editorVaultSelectorSheet.onActionApplied();
        }
    }


    /**
     * Opens the general conflicts screen for a move whose conflicts include non-rule entities. The
     * drag-and-drop id is -1 and wayToMove is context_menu because this flow starts from the
     * action mode menu. wizardId links the screen's analytics to the started event, and the result
     * comes back through conflictsLauncher.
     */
    private void startMoveConflicts(
            long targetVaultId,
            String credentialsMode,
            ConflictsArgData[] conflictsArgData,
            SourceEntitiesArgData[] targetArgDataArrayList
    ) {
        Intent intent = new Intent(requireActivity(), NavigationRouterActivity.class);
        intent.setAction("showOrdinaryConflictsScreen");
        intent.putExtra("sourceData", targetArgDataArrayList);
        intent.putExtra("conflictsData", conflictsArgData);
        intent.putExtra("targetEncryptedWith", targetVaultId);
        intent.putExtra("credentialsMode", credentialsMode);
        intent.putExtra("targetDragAndDropIdArg", -1L);
        intent.putExtra("wizardId", wizardId);
        intent.putExtra("wayToMove", "context_menu");
        conflictsLauncher.launch(intent);
    }

    /**
     * Builds the same intent as startMoveConflicts, but for the rules-only conflicts screen, which
     * also receives a fixed resolve method for ordinary conflicts.
     */
    private void startPfConflicts(
            long targetVaultId,
            String credentialsMode,
            ConflictsArgData[] conflictsArgData,
            SourceEntitiesArgData[] targetArgDataArrayList
    ) {
        Intent intent = new Intent(requireActivity(), NavigationRouterActivity.class);
        intent.setAction("showPFConflictsScreen");
        intent.putExtra("ordinaryConflictsResolveMethod", "No conflicts");
        intent.putExtra("sourceData", targetArgDataArrayList);
        intent.putExtra("conflictsData", conflictsArgData);
        intent.putExtra("targetEncryptedWith", targetVaultId);
        intent.putExtra("credentialsMode", credentialsMode);
        intent.putExtra("targetDragAndDropIdArg", -1L);
        intent.putExtra("wizardId", wizardId);
        intent.putExtra("wayToMove", "context_menu");
        conflictsLauncher.launch(intent);
    }


    /**
     * Maps the conflicts to argument arrays and replaces a null target vault with -1 for the long
     * extra. Opens the rules-only conflicts screen when every conflicting entity is a rule,
     * otherwise the general one.
     */
    private void startConflictsFlow(
            ArrayList items,
            ConflictsEntities conflictsEntities,
            Long targetVaultId,
            String credentialsMode
    ) {
        ConflictsArgDataMapper args = ConflictsArgDataMapper.INSTANCE;

        ConflictsArgData[] conflictsArgData = args.toConflictsArgData(conflictsEntities);
        boolean isAllRuleItems = conflictsChecker.allRuleEntities(conflictsArgData);

        long resolvedTargetVaultId = targetVaultId == null ? -1L : targetVaultId;
        SourceEntitiesArgData[] targetArgDataArrayList = args.toSourceEntitiesArgData(items);

        if (isAllRuleItems) {
            startPfConflicts(resolvedTargetVaultId, credentialsMode, conflictsArgData, targetArgDataArrayList);
        } else {
            startMoveConflicts(resolvedTargetVaultId, credentialsMode, conflictsArgData, targetArgDataArrayList);
        }
    }

    @Override
    public void onMoveResolved(@NonNull RecreatedCredentialsInfo credsInfo) {
        dismissSheets();
        startCopyOrMove("Move");
    }

    @Override
    public void onMoveConflicts(
            @NonNull ArrayList conflictedEntities,
            @NonNull ConflictsEntities conflictsEntities,
            @Nullable Long targetVaultId,
            @NonNull String credentialsMode
    ) {
        dismissAllSheets();
        startConflictsFlow(conflictedEntities, conflictsEntities, targetVaultId, credentialsMode);
    }

    /**
     * multiKeyFlag comes from onTargetVaultSelected. When it is true, the user first picks a
     * credentials mode, which later arrives in onCredentialsModeSelected; otherwise the copy or
     * move runs at once.
     */
    private void onVaultSelected(HostGroupSelection selection, Boolean multiKeyFlag) {

        if (multiKeyFlag) {
            showVaultSelectorSheet(selection);
        } else {
            handleVaultAction(selection);
        }
    }

    /**
     * A fresh flow id ties the onboarding-started report to the onboarding screen opened with the
     * selected ids.
     */
    private void startTalmeLioSetup(List<TypedEntityIdentifier> selectedIds, KeyActionsContract.TalmeLioOnboardingSource trackingSource) {
        String flowId = UUID.randomUUID().toString();

        storage.reportTalmeLioOnboardingStarted(trackingSource, flowId);
        NavigationPopUpWhenLargeActivity.Companion.start(requireActivity(),
                new NavigationPopUpWhenLargeActivity.NavigationDestination.SetupTalmeLioFlow(
                        new NavigationPopUpWhenLargeActivity.SetupTalmeLioFlowStartDestination.Onboarding(selectedIds, flowId)));
    }


    /**
     * Spacing and padding come from dimension resources. The adapter is built over the ruleItems
     * instance itself, and later refills of that list are followed by notifyDataSetChanged.
     */
    private void setupRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);

        int horizontalSpaceGrid = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpaceGrid = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);

        int paddingTop = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        int paddingRightLeft = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int paddingBottom = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        recyclerView.setPadding(
                paddingRightLeft,
                paddingTop,
                paddingRightLeft,
                paddingBottom
        );

        recyclerView.addItemDecoration(new GridSpacingDecoration(horizontalSpaceGrid, verticalSpaceGrid));
        adapter = new ContainerModel(ruleItems, PortForwardingRulesFragment.this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);

    }

    /**
     * Runs on view creation and whenever an action mode ends. Loads the menu for the current mode,
     * re-applies the selection state if an action mode is live, and installs the conditions the
     * helper evaluates in refreshVisibility. Those conditions read the adapter, so the adapter
     * must already exist.
     */
    protected void setupToolbar() {
        toolbarHelper.bind(requireActivity());
        toolbarHelper.setBottomAppBarMenu(getMenuId());

        if (selectionMode.isActive()) {
            onPrepareActionMode(selectionMode.getActionMode(), toolbarHelper.getMenu());
        }

        toolbarHelper.setFabIcon(R.drawable.ic_plus_action);

        setupSearchMenu();

        toolbarHelper.setMenuItemClickListener(this::onToolbarItem);
        toolbarHelper.setFabClickListener(this::onToolbarAction);
        toolbarHelper.setExtraCondition(this::isResumed);
        toolbarHelper.setFabVisibilityCondition(this::checkHostsAvailable);
        toolbarHelper.setHideCallback(this::shouldShowMenu);
        toolbarHelper.refreshVisibility();
    }

    /**
     * Returns early when the current menu has no search item; otherwise wires a new search
     * controller, and hides the search item when there are no rows to search.
     */
    private void setupSearchMenu() {
        MenuItemImpl searchItem = toolbarHelper.findMenuItem(R.id.search);
        if (searchItem == null) {
            return;
        }

        searchMenuHelper = new SearchViewController(getActivity(), searchItem);
        searchMenuHelper.applyThemeTint();
        searchMenuHelper.setOnActionExpandListener(createExpandListener());
        searchMenuHelper.setOnQueryTextListener(createQueryListener());

        searchItem.setVisible(ruleItems.size() > 0);
    }

    /**
     * Expanding marks the search active and posts a SearchStateEvent with false. Collapsing clears
     * the stored query, refreshes the empty hint without a query, and posts true. If an action
     * mode is running, collapsing also reloads the contextual menu and re-prepares it; passing
     * null as the menu works because onPrepareActionMode reads the toolbar helper's menu instead.
     */
    private MenuItem.OnActionExpandListener createExpandListener() {
        return new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchActive = true;
                toolbarHelper.restoreVisibility();

                SharedStateHolder.getInstance().post(new SearchStateEvent(false));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                emptyHintHelper.updateState(ruleItems.size() == 0, null);

                searchQuery = "";
                searchActive = false;

                SharedStateHolder.getInstance().post(new SearchStateEvent(true));

                if (selectionMode.isActive()) {
                    toolbarHelper.setBottomAppBarMenu(getMenuId());
                    onPrepareActionMode(selectionMode.getActionMode(), null);
                }

                toolbarHelper.refreshVisibility();
                return true;
            }
        };
    }

    /**
     * Submit and every text change both filter immediately, so results follow each keystroke.
     */
    private SearchView.OnQueryTextListener createQueryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchRules(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchRules(newText);
                return true;
            }
        };
    }

    /**
     * Must be called from onCreate; the returned launcher is stored as navigationLauncher and its
     * results go to onSyncResult.
     */
    private ActivityResultLauncher<Intent> registerSyncLauncher() {
        return registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onSyncResult
        );
    }

    /**
     * Stored as conflictsLauncher; conflicts screen results go to onWizardResult.
     */
    private ActivityResultLauncher<Intent> registerConflictsLauncher() {
        return registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onWizardResult
        );
    }
    /**
     * Outside an action mode, a toolbar item click is consumed without doing anything; inside one,
     * it is routed to onActionItemClicked with the live mode.
     */
    private boolean onToolbarItem(@NonNull MenuItem item) {
        return selectionMode.isActive() ? onActionItemClicked(selectionMode.getActionMode(), item) : true;
    }

    /**
     * Tied to the view lifecycle at RESUMED, so the filter item is added while the view is resumed
     * and removed when it drops below that state or is destroyed.
     */
    private void registerMenuProvider() {
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Adapts the filter item's Kotlin callback, which expects a Unit result, to showVaultSelector.
     */
    private Unit onVaultSelectorRequested() {
        showVaultSelector();
        return null;
    }

    private void showVaultSelector() {
        // The sheet starts with the individual vault chosen when isTalmeLioAvailable reports
        // false.
        boolean isIndividualSelected = !appSettings.isTalmeLioAvailable();
        vaultSelectorSheet = new VaultsFilterBottomSheet(this, isIndividualSelected);
        vaultSelectorSheet.show(requireActivity().getSupportFragmentManager(), "VaultSelectorBottomSheetDialogTag");
    }

    private void onSyncResult(ActivityResult result) {
        // Any result code other than RESULT_OK is ignored.
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }

        startSync();
    }


    /**
     * Reports the start of a copy or move. If the action title maps to no tracked action, the
     * method ends before a new wizardId is made, so the previous id stays. The source vault type
     * comes from the first selected rule only, and nothing is reported when none of the selected
     * rows reload from the database. Must run while the selection is still in the adapter.
     */
    private void startMoveOrCopy(String actionTitle, boolean isSameVault) {
        MoveCopyStartedEvent startAction;

        VaultActionMapper.Companion actionMapper = VaultActionMapper.Companion;
        KeyActionsContract.VaultActionType trackingAction = actionMapper.toVaultActionType(actionTitle);
        if (trackingAction == null) {
            return;
        }
        wizardId = UUID.randomUUID().toString();

        List<RuleDBModel> selectedModels = getSelectedRules(adapter.getSelectedItems());
        if (!selectedModels.isEmpty()) {
            SyncableModel model = selectedModels.get(0);
            // isSameVault is true here when no target vault id was chosen, as passed in by
            // onTargetVaultSelected.
            KeyActionsContract.TargetVaultType targetVaultType = actionMapper.toTargetVaultType(isSameVault);
            KeyActionsContract.SourceVaultType sourceVaultType = actionMapper.toSourceVaultType(model.getEncryptedWith());
            KeyActionsContract.EntitiesType entitiesType = actionMapper.toEntitiesType(selectedModels);
            KeyActionsContract.ActionSource sourceCard = KeyActionsContract.ActionSource.CONTEXT_MENU;
            startAction = new MoveCopyStartedEvent(
                    trackingAction,
                    sourceCard,
                    entitiesType,
                    wizardId,
                    targetVaultType,
                    sourceVaultType
            );
            AvoAnalytics.getInstance().reportMoveCopyStarted(startAction);
        }
    }

    /**
     * Reports completion using actionRules rather than the adapter selection, which has been
     * cleared by then. Called right after a copy, and for a move only from onMoveResolved.
     */
    private void startCopyOrMove(String actionTitle) {

        VaultActionMapper.Companion actionMapper = VaultActionMapper.Companion;
        KeyActionsContract.VaultActionType trackingAction = actionMapper.toVaultActionType(actionTitle);
        if (trackingAction == null) {
            return;
        }

        List<RuleDBModel> selectedModels = actionRules;
        KeyActionsContract.EntitiesType entitiesType = actionMapper.toEntitiesType(selectedModels);
        KeyActionsContract.ActionSource sourceCard = KeyActionsContract.ActionSource.CONTEXT_MENU;

        MoveCopyCompletedEvent action = new MoveCopyCompletedEvent(
                trackingAction,
                wizardId,
                entitiesType,
                sourceCard
        );
        AvoAnalytics.getInstance().reportMoveCopyCompleted(action);
    }

    private void recordAction(String action) {
        // Reports the chosen credentials mode under the current wizardId.
        KeyActionsContract.CredentialsModeType copyAction = VaultActionMapper.Companion.toCredentialsModeType(action);
        AvoAnalytics.getInstance().reportCredentialsModeSelected(copyAction, wizardId);

    }

    private void clearDraft() {
        // Reports that the credentials mode sheet is being shown, under the current wizardId;
        // showVaultSelectorSheet calls it just before showing that sheet.
        AvoAnalytics.getInstance().reportCredentialsModeScreenShown(wizardId);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The swipable recycler layout is inflated straight into the grid layout's content frame.
        // The empty view is set up first, then the recycler, so the adapter exists before
        // setupToolbar runs the FAB condition that reads its selection.
        View rootView = inflater.inflate(R.layout.grid_view_layout, container, false);
        View fragmentView = inflater.inflate(R.layout.swipable_recycler_fragment,
                (FrameLayout) rootView.findViewById(R.id.content_frame));

        ViewGroup emptyViewContainer = fragmentView.findViewById(R.id.empty_view_container);
        // getEmptyLayoutId never returns 0 here, so only the container's presence decides.
        if (getEmptyLayoutId() != 0 && emptyViewContainer != null) {
            View emptyLayout = inflater.inflate(getEmptyLayoutId(), emptyViewContainer);
            emptyHintHelper.setEmptyView(emptyLayout);
            emptyHintHelper.setHintText(R.string.empty_hint_pfrules);
            emptyHintHelper.setSearchHint(rootView.findViewById(R.id.search_hint));
        }

        setupRecyclerView(rootView);
        setupToolbar();

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshHelper.applyStyle(swipeRefreshLayout);
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());

        selectionHelper.attach(getActivity(), recyclerView);

        TermiusStorage settingsStore = TermiusStorage.getInstance();
        // Observed with the view lifecycle owner, so updates stop when the view is destroyed.
        settingsStore.getLoginLiveData()
                .observe(getViewLifecycleOwner(), PortForwardingRulesFragment.this::updateRefreshing);

        return rootView;
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerMenuProvider();
    }

    @Override
    public void onDestroyView() {
        // Releases the helper attached in onCreateView before the view goes away.
        selectionHelper.detach();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both launchers are registered here because AndroidX requires registerForActivityResult
        // to be called before the fragment is created; calling it later throws
        // IllegalStateException.
        navigationLauncher = registerSyncLauncher();
        conflictsLauncher = registerConflictsLauncher();
    }

    @Override
    public void onIdle() {
        // Ignored
    }

    @Override
    public void onDisconnectClick(int position) {
        // Disconnects only a row that exists, is marked active, and whose id, narrowed to int, is
        // among the session manager's port forwarding session ids. Afterwards, any running action
        // mode is closed and its selection cleared.
        List<Integer> ptySessions = SessionManager.getInstance().getPFSessionsIds();
        if (ruleItems.size() > position) {
            ContainerModel.Container ruleModel = ruleItems.get(position);
            if (ruleModel.item != null && ruleModel.item.isActive() && ptySessions.contains((int) ruleModel.item.getId())) {
                SessionManager.getInstance().getPFSessionById(ruleModel.item.getId());
                SessionManager.getInstance().disconnectPFSession(ruleModel.item.getId());
                if (selectionMode != null && selectionMode.isActive()) {
                    adapter.setAnimationDelay(0L);
                    adapter.clearSelection();
                    selectionMode.finish();
                }
            }
        }
    }

    private void showVaultSelectorSheet(HostGroupSelection selection) {
        // Closes the vault target dialog and reports the screen before opening the credentials
        // mode sheet; the user's choice comes back in onCredentialsModeSelected.
        dismissEditorSheet();
        clearDraft();
        editorVaultSelectorSheet = new CredentialsModeBottomSheet(this, selection, true);
        editorVaultSelectorSheet.show(requireActivity().getSupportFragmentManager(),"EditorVaultSelectorBottomSheetDialogTag");
    }

    private void handleVaultAction(HostGroupSelection selection) {
        // Reads the selection before ending the action mode, because onDestroyActionMode clears
        // the adapter selection. The reloaded models are stored in actionRules for the completion
        // event, then narrowed for the target vault. Copy finishes here and reports completion at
        // once; move reports back through onMoveResolved or onMoveConflicts, and any other action
        // falls through. In every case the list is reloaded and a full sync starts.
        List<Integer> selectedItems = adapter.getSelectedItems();

        selectionMode.finish();

        List<RuleDBModel> models = getSelectedRules(selectedItems);
        actionRules = models;
        List filteredModels = SelectionSorter.Companion.filterForTarget(models, selection.getTargetVaultId());
        Long targetVaultId = selection.getTargetVaultId();
        String action = selection.getAction();

        switch (action) {
            case "Copy":
                CopyWorker.Companion.copyEntities(filteredModels, targetVaultId, selection.getCredentialsMode());
                dismissSheets();
                startCopyOrMove(action);
                break;
            case "Move":
                CredentialsMover.Companion.moveCredentials(filteredModels, targetVaultId, selection.getCredentialsMode(), "context_menu", this);
                break;
        }


        refreshRules();
        ServiceContainer.getInstance().getSyncServiceHelper().startFullSync();
    }

    @CallSuper
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Reports the multiselect start. If a search is open, detaches the search listeners so
        // their collapse handling cannot clear searchQuery, and sets actionModeRestored so
        // onDestroyActionMode can reopen the search. The bottom bar then switches to the
        // contextual menu and the FAB becomes connect.
        AvoAnalytics.getInstance().reportMultiselectStarted(KeyActionsContract.MultiselectScreen.PORT_FORWARDING);
        selectionMode.onActionModeCreated(mode, menu, 0);

        if (searchActive) {
            actionModeRestored = true;
            if (searchMenuHelper != null) {
                searchMenuHelper.setOnActionExpandListener(null);
                searchMenuHelper.setOnQueryTextListener(null);
                searchActive = false;
            }
        }

        toolbarHelper.setBottomAppBarMenu(getMenuId());
        requireActivity().getWindow().setStatusBarColor(ThemeUtils.resolveThemeColor(requireContext(), R.attr.termius_background_foreground));
        toolbarHelper.setFabIcon(R.drawable.ic_connect_action);
        return true;
    }

    @CallSuper
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Ignores the passed menu and works on the toolbar helper's menu, returning false if there
        // is none. An empty selection ends the mode. During a search, only the title is updated;
        // otherwise the menu items are adjusted for the selected rows and the bar is shown again.
        Menu visibleMenu = toolbarHelper.getMenu();
        if (visibleMenu == null) {
            return false;
        }

        List<Integer> items = adapter.getSelectedItems();
        if (items.isEmpty()) {
            mode.finish();
            return false;
        }

        mode.setTitle(getString(R.string.d_selected, items.size()));
        if (searchActive) {
            return true;
        }

        ruleMenuHelper.setContainers(ruleItems);
        ruleMenuHelper.updateMenuForSelection(visibleMenu, items);
        if (!searchActive) {
            toolbarHelper.restoreVisibility();
        }
        return true;
    }

    @CallSuper
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Connect acts on the first selected row only, while close disconnects the session of
        // every selected row. Move and copy return without finishing the mode, because the vault
        // selector that follows still reads the adapter selection. Unknown items return false;
        // every other handled item finishes the mode.
        List<Integer> selectedItems = adapter.getSelectedItems();
        int menuItemId = item.getItemId();
        if (menuItemId == R.id.connect) {
            if (selectedItems.size() > 0) {
                PFRuleViewItem ruleViewItem = ruleItems.get(selectedItems.get(0)).item;
                connectListener.onConnectRule(ruleViewItem, ruleViewItem.getId());
            }
        } else if (menuItemId == R.id.edit) {
            editSelectedRule();
        } else if (menuItemId == R.id.delete) {
            deleteSelected();
        } else if (menuItemId == R.id.close) {
            for (long position : selectedItems) {
                PFRuleViewItem viewItem = ruleItems.get((int) position).item;
                SessionManager.getInstance().disconnectPFSession(viewItem.getId());
            }
        } else if (menuItemId == R.id.move_to_vault) {
            copyOrMoveSelected(selectedItems, "Move");
            return true;
        } else if (menuItemId == R.id.copy_to_vault) {
            copyOrMoveSelected(selectedItems, "Copy");
            return true;
        } else {
            return false;
        }

        if (mode != null) {
            mode.finish();
        }
        return true;
    }

    @CallSuper
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Rebuilds the normal toolbar, which creates a new search controller with fresh listeners,
        // then reopens a search interrupted by the action mode. searchQuery is read before expand,
        // so no listener run by expanding can change the restored text. Finally, any leftover
        // selection is cleared so rows redraw unselected.
        selectionMode.onActionModeDestroyed();
        setupToolbar();

        if (actionModeRestored) {
            if (searchMenuHelper != null) {
                String query = searchQuery;
                searchMenuHelper.expand();
                searchActive = true;
                searchMenuHelper.setQuery(query);
                actionModeRestored = false;
            }
        }

        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    private void connectRule(int position) {
        // Connects only rows of item type 1, and only when a listener is set.
        ContainerModel.Container container = ruleItems.get(position);
        if (connectListener != null && container.getItemType() == 1) {
            connectListener.onConnectRule(container.item, container.item.getId());
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.port_forwarding;
    }

    public void refreshRules() {
        // Asks the connection queue which rule ids are queued among the current port forwarding
        // sessions, and loads view items from the database with those ids. Then applies the vault
        // filter and reapplies the current search. The adapter may be null before the view exists,
        // and the toolbar is left alone while the fragment is detached or a search is open.
        allRuleItems.clear();
        NewConnectionFlowQueue queueManager = NewConnectionFlowQueue.INSTANCE;
        SessionManager sessionManager = SessionManager.getInstance();
        List<Integer> hiddenRulesIds = queueManager.getPortForwardingQueuedIds(sessionManager.getPFSessionsIds());
        List<PFRuleViewItem> pfRuleViewItems = pfRulesAdapter.getItemsForBaseAdapter(hiddenRulesIds);
        pfRuleViewItems = ruleFilter.filterRules(pfRuleViewItems);
        allRuleItems.addAll(pfRuleViewItems);
        filterRules(searchQuery);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (getActivity() != null && !searchActive) {
            toolbarHelper.refreshVisibility();
        }
    }

    public void setConnectListener(RuleActionListener listener) {
        // Receives connect and delete requests; connectRule skips connecting while it is unset.
        this.connectListener = listener;
    }

    public void editSelectedRule() {
        // Opens the rule editor only when exactly one row of item type 1 is selected, prefilled
        // from the stored model; the result arrives through navigationLauncher.
        List<Integer> selectedItems = adapter.getSelectedItems();
        if (selectedItems == null || selectedItems.size() != 1)
            return;
        ContainerModel.Container rule = ruleItems.get(selectedItems.get(0));
        if (rule.getItemType() == 1) {
            long id = rule.item.getId();
            Intent intent = new Intent(requireActivity(), FragmentNavigationContainerActivity.class);
            intent.setAction("portForwardingEditRule");

            Bundle args = new PortForwardingEditRuleArgs.Builder(
                    buildWizardData(id)
            ).build().toBundle();


            intent.putExtras(args);
            navigationLauncher.launch(intent);
        }
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();

        // Pull-to-refresh is enabled only when sync is enabled; the layout is null when no view
        // has been created.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(TermiusStorage.getInstance().isSyncEnabled());
        }
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        // Subscribes to shared events only while resumed, and reloads rules on each resume so
        // changes made while paused show up.
        SharedStateHolder.getInstance().register(this);
        refreshRules();
    }

    @CallSuper
    @Override
    public void onPause() {
        SharedStateHolder.getInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onNewItemEvent(HotkeyEvents.NewItemEvent event) {
        // The new-item hotkey opens the wizard and posts a HotkeysToastEvent with the new-rule
        // text.
        startPortForwardingWizard();
        SharedStateHolder.getInstance().post(new SshNavigationDrawerActivity.HotkeysToastEvent(getString(R.string.hotkey_new_rule_toast)));
    }

    @Subscribe
    public void onSessionStorageServiceConnected(SessionManager.OnSessionStorageServiceConnectedEvent event) {
        // Reloads once the session service connects, since active session ids feed refreshRules.
        refreshRules();
    }

    /**
     * Collapses an expanded search view first; returns false when the back press was consumed.
     */
    public boolean onBackPressed() {
        // With the search flag set but the view already collapsed, the press is not consumed.
        if (searchActive) {
            if (searchMenuHelper != null && searchMenuHelper.isExpanded()) {
                searchMenuHelper.collapse();
                return false;
            }
        }
        return true;
    }

    private void searchRules(String query) {
        // Stores the raw text so later reloads reuse it; filterRules does the lowercasing.
        searchQuery = query;
        filterRules(query);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismissAllSheets() {
        // Dismisses every sheet that has been created, without clearing the references.
        if (vaultSelectorSheet != null) {
            vaultSelectorSheet.dismiss();
        }
        if (editorVaultSelector != null) {
            editorVaultSelector.dismiss();
        }
        if (editorVaultSelectorSheet != null) {
            editorVaultSelectorSheet.dismiss();
        }
    }

    @Override
    public void onVaultFilterChanged() {
        // Notifies the shared filter, then reloads through it.
        ruleFilter.invokeCallback();
        refreshRules();
    }

    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener checkedListener) {
        // A long press without a touch point.
        return onItemLongClickAt(position, null, checkedListener);
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener checkedListener) {
        // In selection mode, a tap toggles the row with a 300 ms animation delay and refreshes the
        // mode through invalidate, which runs onPrepareActionMode again. Outside selection mode,
        // the tap connects the rule.
        if (selectionMode.isActive()) {
            adapter.setAnimationDelay(300L);
            if (adapter.toggleSelection(position)) {
                checkedListener.onCheckedChanged(adapter.isSelected(position), adapter.shouldAnimate());
                // Handle action mode finish when no items are selected
                if (adapter.getSelectedItemCount() == 0) {
                    selectionMode.getActionMode().finish();
                } else {
                    selectionMode.getActionMode().invalidate();
                }
            }
        } else {
            connectRule(position);
        }
    }

    @Override
    public boolean onItemLongClickAt(int position, Point touch, CheckedChangeListener checkedListener) {
        // Starts the action mode only if toggling the first row succeeded; while a mode is already
        // running, a long press acts as a tap. Always reports the long press as handled.
        adapter.setAnimationDelay(300L);
        if (!selectionMode.isActive()) {
            if (adapter.toggleSelection(position)) {
                checkedListener.onCheckedChanged(adapter.isSelected(position), adapter.shouldAnimate());
                selectionMode.startActionMode((AppCompatActivity) requireActivity(), this);
            }
        } else {
            onItemClick(position, checkedListener);
        }
        return true;
    }

    @Override
    public void onCredentialsModeSelected(@NonNull HostGroupSelection selection) {
        TermiusStorage termiusStorage = TermiusStorage.getInstance();
        // The multikey mode shows a promotion instead of running the action while the stored flag,
        // true by default, is set. Any other mode is reported and the copy or move runs.
        boolean showMultikeyPromotion = termiusStorage.getPreferences().getBoolean("authorized_feature_show_multikey_promotion", true);
        if (selection.getCredentialsMode().equals("multikey") && showMultikeyPromotion) {
            showMultikeyPromotion();
        } else {
            recordAction(selection.getCredentialsMode());
            handleVaultAction(selection);
        }
    }

    @Override
    public void onTargetVaultSelected(HostGroupSelection selection) {
        // If every selected row is in the first row's vault and the target equals that vault,
        // nothing moves and the dialog closes. For example, rows in vaults 5 and 5 with target 5
        // take this path, while 5 and null with target 5 continue. Otherwise, the start is
        // reported first, while the selection still exists; a null target then runs at once, and
        // other targets may first ask for a credentials mode.
        List<Integer> selectedItems = adapter.getSelectedItems();
        Long sourceVault = getEncryptedWith(ruleItems.get(selectedItems.get(0)));
        Long targetVault = selection.getTargetVaultId();
        if (allItemsSameVault(selectedItems, sourceVault) && sameVault(sourceVault, targetVault)) {
            dismissEditorSheet();
        } else {

            startMoveOrCopy(selection.getAction(), selection.getTargetVaultId() == null);

            if (targetVault == null) {
                handleVaultAction(selection);
            } else {
                Boolean isSameVault = VaultRepositoryHolder.Companion.hasCheckedUnencryptedContainer(ruleItems, selectedItems);
                onVaultSelected(
                        selection,
                        isSameVault
                );
            }
        }
    }

    /**
     * Returns false for an empty list. Otherwise, every row's vault must equal sourceVaultId, with
     * null matching only null: ids 3 and 3 against 3 give true, while 3 and null against 3 give
     * false.
     */
    private boolean allItemsSameVault(List<Integer> items, Long sourceVaultId) {
        boolean allSame = false;
        if (items.size() > 0) {
            allSame = true;
            for (int i = 0; i < items.size(); i++) {
                ContainerModel.Container container = ruleItems.get(items.get(i));
                if (sourceVaultId == null) {
                    if (container.item.getEncryptedWith() != null) {
                        allSame = false;
                    }
                } else {
                    if (!sourceVaultId.equals(container.item.getEncryptedWith())) {
                        allSame = false;
                    }
                }
            }
        }
        return allSame;
    }

    private Long getEncryptedWith(ContainerModel.Container container) {
        return container.item.getEncryptedWith();
    }

    private boolean isSingleSelection() {
        List<Integer> selectedItems = adapter.getSelectedItems();
        return selectedItems.size() == 1;
    }

    private void copyOrMoveSelected(List<Integer> items, String action) {
        // A single selection passes its own vault as the source. A multiple selection passes its
        // shared vault, which may be null, or -1 when the vaults differ. Nothing happens with an
        // empty selection.
        if (items.size() > 0) {
            Long containerVault = getEncryptedWith(ruleItems.get(items.get(0)));
            if (isSingleSelection()) {
                Long sourceVaultId = containerVault;
                showEditorVaultSelector(sourceVaultId, action);
            } else {
                Long sourceVaultId;
                if (allItemsSameVault(items, containerVault)) {
                    // If all items are from the same vault, we keep that vault for the selector
                    sourceVaultId = containerVault;
                } else {
                    // Items from different vaults have no common source vault
                    sourceVaultId = -1L;
                }
                showEditorVaultSelector(sourceVaultId, action);
            }
        }
    }

    private boolean sameVault(Long sourceVaultId, Long targetVaultId) {
        // Objects.equals treats two nulls as the same vault.
        return Objects.equals(sourceVaultId, targetVaultId);
    }
    private void showEditorVaultSelector(Long sourceVaultId, String action) {
        // Shows the dialog under the same fragment tag the credentials mode sheet uses.
        editorVaultSelector = new EditorVaultSelectorDialog(VaultSelectorArgs.Companion.create(sourceVaultId, action), false, this);
        editorVaultSelector.show(requireActivity().getSupportFragmentManager(), "EditorVaultSelectorBottomSheetDialogTag");
    }

    /**
     * Reloads full models by local id for the selected positions. Rows missing from the database
     * are skipped, so the result can be shorter than the selection.
     */
    private List<RuleDBModel> getSelectedRules(List<Integer> selectedItems) {
        List<RuleDBModel> selectedRules = new ArrayList<>();
        for (Integer index : selectedItems) {
            long id = ruleItems.get(index).item.getId();
            RuleDBModel rule = rulesRepository.getItemByLocalId(id);
            if (rule != null) {
                selectedRules.add(rule);
            }
        }
        return selectedRules;
    }

    /**
     * Same lookup as getSelectedRules, but returns pairs of database id and model class for the
     * onboarding flow.
     */
    private List<TypedEntityIdentifier> getSelectedRuleIds() {

        List<Integer> selectedItems = adapter.getSelectedItems();
        List<TypedEntityIdentifier> selectedRules = new ArrayList<>();
        for (Integer index : selectedItems) {
            long id = ruleItems.get(index).item.getId();
            RuleDBModel rule = rulesRepository.getItemByLocalId(id);
            if (rule != null) {
                selectedRules.add(new TypedEntityIdentifier(rule.getIdInDatabase(), rule.getClass()));
            }
        }
        return selectedRules;
    }


    /**
     * Builds wizard data for editing an existing rule; ruleId must refer to a stored rule. The
     * stored type becomes the wizard's type index, and both the initial and target vault are set
     * to the rule's current vault, so the editor starts with no vault change.
     */
    private PortForwardingWizardData buildWizardData(long ruleId) {
        RuleDBModel itemByLocalId = ServiceContainer.getInstance().getPfRulesDbAdapter().getItemByLocalId(ruleId);
        int type = PortForwardingTypeSelector.Companion.getTypeIndex(itemByLocalId.getType());
        PortForwardingWizardData data = new PortForwardingWizardData();

        data.setIdOfExistRule(ruleId);
        data.setPortForwardingType(type);
        data.setRuleLabel(itemByLocalId.getLabel());
        data.setLocalPortNumber(itemByLocalId.getLocalPort());
        data.setBindAddress(itemByLocalId.getBoundAddress());
        data.setIntermediateHostId(itemByLocalId.getHostId());
        data.setDestinationAddress(itemByLocalId.getHost());
        data.setDestinationPortNumber(itemByLocalId.getRemotePort());
        data.setOpenToEditExistRule(true);
        data.setInitialEncryptedWith(itemByLocalId.getEncryptedWith());
        data.setTargetEncryptedWith(itemByLocalId.getEncryptedWith());

        return data;
    }

    private void startPortForwardingWizard() {
        // The wizard's result goes through navigationLauncher, and the opening is reported after
        // the launch.
        Intent intent = new Intent(requireActivity(), FragmentNavigationContainerActivity.class);
        intent.setAction("portForwardingWizardFeature");
        navigationLauncher.launch(intent);

        AvoAnalytics storage = AvoAnalytics.getInstance();
        storage.reportPortForwardingWizardOpened();
    }

    @Override
    public void onPrimaryActionRequested() {
        // Picks the onboarding source from the selection: the vault picker when nothing is
        // selected, otherwise the single-item or multiselect context menu. Vault setup start is
        // reported only when something is selected. Ids are read before the action mode ends,
        // because ending it clears the selection.
        KeyActionsContract.TalmeLioOnboardingSource sourceCard = KeyActionsContract.TalmeLioOnboardingSource.VAULT_PICKER;
        List<TypedEntityIdentifier> rulesIds = getSelectedRuleIds();
        if (!rulesIds.isEmpty()) {
            sourceCard = KeyActionsContract.TalmeLioOnboardingSource.CONTEXT_MULTISELECT_PORT_FORWARDING;
            KeyActionsContract.VaultSetupStartSource vaultSetupStartSource = KeyActionsContract.VaultSetupStartSource.PORT_FORWARDING_MULTIMINUSSELECT_CONTEXT_MENU;
            KeyActionsContract.VaultSetupSource vaultSetupSource = KeyActionsContract.VaultSetupSource.PORT_FORWARDING_MULTIMINUSSELECT;
            if (rulesIds.size() == 1) {
                sourceCard = KeyActionsContract.TalmeLioOnboardingSource.CONTEXT_PORT_FORWARDING;
                vaultSetupStartSource = KeyActionsContract.VaultSetupStartSource.PORT_FORWARDING_CONTEXT_MENU;
                vaultSetupSource = KeyActionsContract.VaultSetupSource.PORT_FORWARDING;
            }
            storage.reportVaultSetupStarted(vaultSetupStartSource, vaultSetupSource);
        }

        selectionMode.finish();
        startTalmeLioSetup(rulesIds, sourceCard);
    }

    private void onWizardResult(ActivityResult result) {
        // Only result code 1001 from the conflicts screens reloads the list; any other code leaves
        // it unchanged.
        if (result.getResultCode() != 1001) return;
        refreshRules();
    }
}
