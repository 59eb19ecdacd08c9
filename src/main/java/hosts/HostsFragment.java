/*
 * Shows one group level of hosts and groups. reloadHosts asks the GroupedHostsLoader for the items
 * of groupId, filters them by the search text, drops section headers left with no rows and passes
 * the result to the adapter and the menu controller. Clicks, the selection and the actions all
 * refer to rows by their position in items. A long press starts an action mode whose actions sit
 * in the bottom app bar, and ending it clears the selection and rebuilds the toolbar. Editing,
 * connecting and team presence go to the presenter; group edits and host moves go to the group
 * listener.
 */
package hosts;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import app.connection.ConnectionType;
import app.di.ServiceContainer;
import app.history.ActionModeHelper;
import app.hostmenu.HostMenuController;
import app.navigation.BottomAppBarFabController;
import app.quaviria.CheckedChangeListener;
import app.quaviria.ContainerItem;
import app.quaviria.GroupItem;
import app.quaviria.HostItem;
import app.quaviria.InteractListener;
import app.screens.ListLoadingHost;
import app.sync2.GroupedHostsLoader;
import app.hostmenu.SearchViewController;
import connectionproperties.QuickConnectionProperties;
import quaviria.HostsAdapter;

/**
 * The Hosts screen of the main screen: the groups and hosts of one group level. A group tap opens
 * it and Back goes up; a host tap connects. A long press starts the selection, whose menu the host
 * menu controller sets; editing goes to the host list presenter, group actions to the group
 * listener.
 */
public class HostsFragment extends Fragment implements ListLoadingHost, InteractListener, ActionMode.Callback {

    /**
     * Both are set by the owner after construction and may be null; every use checks them first.
     */
    private HostListPresenter hostsPresenter;
    private HostsGroupListener groupListener;

    /**
     * The rows on screen, in adapter order; selectedPositions holds indexes into this list, not
     * ids.
     */
    private final ArrayList<Object> items = new ArrayList<>();
    private final List<Integer> selectedPositions = new ArrayList<>();
    private final ActionModeHelper selectionActionMode = new ActionModeHelper();
    private final HostMenuController menuController = new HostMenuController();
    private final BottomAppBarFabController toolbarController = new BottomAppBarFabController();
    /**
     * Created in onViewCreated; until then reloadHosts returns at once.
     */
    private GroupedHostsLoader loader;
    private HostsAdapter adapter;
    private SearchViewController searchController;
    /**
     * The local id of the open group level; null is the top level.
     */
    private Long groupId;
    /**
     * Kept lowercased in the English locale; empty means no filter.
     */
    private String searchQuery = "";

    public HostsFragment() {
        super(R.layout.base_hosts_fragment);
    }

    public void setHostsPresenter(HostListPresenter hostsPresenter) {
        this.hostsPresenter = hostsPresenter;
    }

    public void setGroupListener(HostsGroupListener groupListener) {
        this.groupListener = groupListener;
    }

    @Override
    public int getTitleResId() {
        return R.string.hosts_title;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ServiceContainer container = ServiceContainer.getInstance();
        loader = new GroupedHostsLoader(container.getGroupDBAdapter(), container.getHostDBAdapter());
        // The adapter starts empty, and the reload in onResume fills it.
        adapter = new HostsAdapter(new ArrayList<>(), this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        setupToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadHosts(null);
    }

    private void setupToolbar() {
        toolbarController.bind(requireActivity());
        toolbarController.setBottomAppBarMenu(R.menu.grid_menu);
        toolbarController.setExtraCondition(this::isResumed);
        toolbarController.setMenuItemClickListener(this::onContextItemClicked);
        toolbarController.setFabIcon(R.drawable.ic_plus_action);
        toolbarController.setFabClickListener(v -> offerNewItem());
        toolbarController.setFabVisibilityCondition(() -> false);
        addTeamButton();
        // Without a search item there is no search controller, and handleBackPressed then skips
        // its search step.
        MenuItemImpl item = toolbarController.findMenuItem(R.id.search);
        if (item == null) {
            return;
        }
        searchController = new SearchViewController(getActivity(), item);
        searchController.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting acts like typing: both set the query and reload.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // A null text clears the filter. The query is lowercased because contains()
                // lowercases each title the same way, so matching ignores case.
                searchQuery = text == null ? "" : text.toLowerCase(Locale.ENGLISH);
                reloadHosts(null);
                return true;
            }
        });
    }

    /** Team members reach their team from the Hosts screen; the reload after a sign-in's sync adds it too. */
    private void addTeamButton() {
        Menu menu = toolbarController.getMenu();
        // The findItem check keeps repeated reloads from adding the team item a second time.
        if (menu != null && menu.findItem(R.id.team_presence) == null && AppStorage.getInstance().isTeamMember()) {
            menu.add(Menu.NONE, R.id.team_presence, Menu.NONE, R.string.hosts_team_presence);
        }
    }

    /** The floating "+" offers a new host or a new group, each in its editor. */
    private void offerNewItem() {
        String[] choices = {getString(R.string.hosts_new_host), getString(R.string.hosts_new_group)};
        new AlertDialog.Builder(requireContext())
                .setItems(choices, (dialog, which) -> {
                    if (which == 0 && hostsPresenter != null) {
                        // The new-host choice passes 0, the presenter's id for an unsaved host,
                        // together with an empty Host.
                        hostsPresenter.onHostConnect(0, new Host());
                    } else if (which == 1 && groupListener != null) {
                        groupListener.onEditGroup(new GroupDBModel());
                    }
                })
                .show();
    }

    /** Back first ends the selection, then closes the search, then goes up one group; true when there is nothing left to go back from. */
    public boolean handleBackPressed() {
        if (selectionActionMode.isActive()) {
            selectionActionMode.finish();
            return false;
        }
        if (searchController != null && searchController.isExpanded()) {
            searchController.collapse();
            // The query is cleared together with the collapse, so later reloads no longer filter
            // by it.
            resetSearch();
            return false;
        }
        if (groupId != null) {
            // Going up reads the open group's parent id; if the open group is no longer stored,
            // the list returns straight to the top level.
            GroupDBModel group = ServiceContainer.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
            groupId = group == null ? null : group.getParentGroupId();
            reloadHosts(null);
            return false;
        }
        return true;
    }

    public void resetSearch() {
        searchQuery = "";
    }

    /** Reloads the rows of the open group level. */
    public void reloadHosts(Long sshConfigId) {
        // Does nothing before onViewCreated has made the loader, or while the fragment isn't
        // added.
        if (loader == null || !isAdded()) {
            return;
        }
        // During a selection the bottom bar holds the contextual menu, so the team item is added
        // only outside a selection.
        if (!selectionActionMode.isActive()) {
            addTeamButton();
        }
        items.clear();
        for (Object item : loader.loadItems(groupId)) {
            if (matches(item)) {
                items.add(item);
            }
        }
        // A section title stays only above rows that passed the search.
        for (int i = items.size() - 1; i >= 0; i--) {
            // Walking backwards lets remove(i) run without shifting the items still to be checked.
            // For example, [header A, host, header B] loses header B because nothing follows it,
            // and [header A, header B, host] loses header A because a header follows it. The casts
            // require every loaded item to be a ContainerItem.
            boolean isTitle = ((ContainerItem) items.get(i)).getType() == ContainerItem.TYPE_SECTION_HEADER;
            boolean nextIsRow = i + 1 < items.size()
                    && ((ContainerItem) items.get(i + 1)).getType() != ContainerItem.TYPE_SECTION_HEADER;
            if (isTitle && !nextIsRow) {
                items.remove(i);
            }
        }
        // The menu controller receives the filtered rows, so its positions match
        // selectedPositions.
        menuController.setContainers(containers());
        adapter.getItems().clear();
        adapter.getItems().addAll(items);
        adapter.notifyDataSetChanged();
    }

    private boolean matches(Object item) {
        // With no query every row passes, headers included.
        if (searchQuery.isEmpty()) {
            return true;
        }
        if (item instanceof GroupItem) {
            return contains(((GroupItem) item).getGroup().getTitle());
        }
        if (item instanceof HostItem) {
            Host host = ((HostItem) item).getHost();
            // A host matches on its alias or its address, and a group on its title; other rows,
            // such as headers, pass and are pruned afterwards if they are left alone.
            return contains(host.getAlias()) || contains(host.getHost());
        }
        return true;
    }

    private boolean contains(String text) {
        // A null title, alias or address doesn't match a non-empty query.
        return text != null && text.toLowerCase(Locale.ENGLISH).contains(searchQuery);
    }

    private ArrayList<ContainerItem> containers() {
        ArrayList<ContainerItem> containers = new ArrayList<>();
        for (Object item : items) {
            containers.add((ContainerItem) item);
        }
        return containers;
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener listener) {
        // While selecting, a tap toggles the row instead of opening a group or connecting.
        if (selectionActionMode.isActive()) {
            toggleSelection(position, listener);
            return;
        }
        Object item = items.get(position);
        if (item instanceof GroupItem) {
            // Opening a group only switches groupId and reloads; Back goes up again through the
            // group's parent id.
            groupId = ((GroupItem) item).getGroup().getIdInDatabase();
            reloadHosts(null);
        } else if (item instanceof HostItem) {
            // What the host leaves unset comes from its groups' SSH settings.
            TerminalConnectionManager.mergeGroupConfig(((HostItem) item).getHost());
            TerminalConnectionManager.enqueueStartTerminalSession(((HostItem) item).getHost());
        }
    }

    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener listener) {
        // A long press on a header returns false and starts nothing.
        if (!(items.get(position) instanceof HostItem || items.get(position) instanceof GroupItem)) {
            return false;
        }
        if (selectionActionMode.isActive()) {
            toggleSelection(position, listener);
            return true;
        }
        // The first row is checked before the selection starts, which prepares its menu at once.
        selectedPositions.add(position);
        if (listener != null) {
            listener.onCheckedChanged(true, 300L);
        }
        // onPrepareActionMode finishes the mode when the selection is empty, so the position must
        // already be in the list when this call is made.
        selectionActionMode.startActionMode((AppCompatActivity) requireActivity(), this);
        return true;
    }

    private void toggleSelection(int position, CheckedChangeListener listener) {
        Integer boxed = position;
        // The position is boxed so that remove(Object) runs, not remove(int index). Its result
        // says whether the position was present, so a selected row becomes unselected and an
        // unselected one selected.
        boolean checked = !selectedPositions.remove(boxed);
        if (checked) {
            selectedPositions.add(boxed);
        }
        if (listener != null) {
            listener.onCheckedChanged(checked, 300L);
        }
        // Unchecking the last row ends the selection; otherwise invalidate runs
        // onPrepareActionMode again to refresh the title and menu.
        if (selectedPositions.isEmpty()) {
            selectionActionMode.finish();
        } else if (selectionActionMode.getActionMode() != null) {
            selectionActionMode.getActionMode().invalidate();
        }
    }

    /** While the selection lasts, the bottom bar holds its actions. */
    private boolean onContextItemClicked(MenuItem item) {
        // The team item works whether or not a selection is active; any other item acts only while
        // the action mode is active.
        if (item.getItemId() == R.id.team_presence && hostsPresenter != null) {
            hostsPresenter.onTeamPresenceRequested();
            return true;
        }
        if (!selectionActionMode.isActive()) {
            return false;
        }
        return onActionItemClicked(selectionActionMode.getActionMode(), item);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        selectionActionMode.onActionModeCreated(mode, menu, 0);
        // The bottom bar switches to the contextual menu; onDestroyActionMode restores the normal
        // one through setupToolbar.
        toolbarController.setBottomAppBarMenu(R.menu.hosts_contextual_menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (selectedPositions.isEmpty()) {
            mode.finish();
            return false;
        }
        // The title shows the count: three selected rows format d_selected with 3.
        mode.setTitle(getString(R.string.d_selected, selectedPositions.size()));
        Menu toolbarMenu = toolbarController.getMenu();
        if (toolbarMenu != null) {
            // A copy of the positions goes to the menu controller, which adjusts the selection
            // menu to them.
            menuController.updateSelectionMenu(toolbarMenu, new ArrayList<>(selectedPositions));
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Selected rows are split into hosts and groups; any other kind of row is ignored by the
        // actions.
        List<Host> hosts = new ArrayList<>();
        List<GroupDBModel> groups = new ArrayList<>();
        for (Integer position : selectedPositions) {
            Object selected = items.get(position);
            if (selected instanceof HostItem) {
                hosts.add(((HostItem) selected).getHost());
            } else if (selected instanceof GroupItem) {
                groups.add(((GroupItem) selected).getGroup());
            }
        }
        int itemId = item.getItemId();
        // Edit uses only the first selected host, or the first group when no host is selected. A
        // host without stored SSH settings is passed with id 0.
        if (itemId == R.id.edit) {
            if (!hosts.isEmpty() && hostsPresenter != null) {
                Host host = hosts.get(0);
                ConnectionRemoteProperties ssh = host.getSshProperties();
                hostsPresenter.onHostConnect(ssh == null || ssh.getIdInDatabase() == null ? 0 : ssh.getIdInDatabase(), host);
            } else if (!groups.isEmpty() && groupListener != null) {
                groupListener.onEditGroup(groups.get(0));
            }
        } else if (itemId == R.id.change_group) {
            // Changing the group moves only the selected hosts; selected groups are not moved.
            chooseGroup(hosts);
        } else if (itemId == R.id.duplicate) {
            for (Host host : hosts) {
                duplicate(host);
            }
            // After all copies are posted, one full sync is started and the list reloads.
            ServiceContainer.getInstance().getSyncServiceHelper().startFullSync();
            reloadHosts(null);
        } else if (itemId == R.id.close_host) {
            for (Host host : hosts) {
                // Close only disconnects the hosts' terminal sessions; nothing is deleted.
                SessionManager.getInstance().getTerminalSessionHelper().disconnectTerminalSession(host);
            }
        } else if (itemId == R.id.delete) {
            ServiceContainer container = ServiceContainer.getInstance();
            for (Host host : hosts) {
                // Hosts are deleted through their stored rows, looked up by local id; groups are
                // deleted through the models held by the rows.
                container.getHostsApiAdapter().deleteItem(container.getHostDBAdapter().getItemByLocalId(host.getId()));
            }
            for (GroupDBModel group : groups) {
                container.getGroupApiAdapter().deleteItem(group);
            }
            if (hostsPresenter != null) {
                // null asks both the Hosts and SFTP lists to reload everything.
                hostsPresenter.onHostsChanged(null);
            }
        } else {
            return false;
        }
        // Every handled action ends the selection; an unknown item returns false and keeps the
        // selection.
        mode.finish();
        return true;
    }

    /** Stores a copy of the host with copies of its SSH and Telnet settings; a keychain identity is shared, the host's own is copied. */
    private void duplicate(Host host) {
        ServiceContainer container = ServiceContainer.getInstance();
        // The stored row is the base of the copy; a host that is no longer stored is not
        // duplicated.
        HostDBModel copy = container.getHostDBAdapter().getItemByLocalId(host.getId());
        if (copy == null) {
            return;
        }
        if (copy.getSshConfigId() != null) {
            SshRemoteConfigDBModel config = container.getSshConfigDBAdapter().getItemByLocalId(copy.getSshConfigId());
            // The config row itself becomes the copy: its identity is replaced by a copy where
            // needed, and asNew makes postItem store it as a new row, which gives the new config
            // id.
            config.setIdentityId(copyIdentity(config.getIdentityId()));
            long configId = container.getSshConfigApiAdapter().postItem(asNew(config));
            // The links are read by the original config id, which copy still holds until the loop
            // ends. Each link is recreated for the new config, with its identity copied the same
            // way.
            for (SshConfigIdentityDBModel link : container.getSshConfigIdentityDBAdapter().getItemsListBySshConfigId(copy.getSshConfigId())) {
                container.getSshConfigIdentityApiAdapter().postItem(new SshConfigIdentityDBModel(configId, copyIdentity(link.getIdentityId())));
            }
            copy.setSshConfigId(configId);
        }
        if (copy.getTelnetConfigId() != null) {
            TelnetRemoteConfigDBModel config = container.getTelnetConfigDBAdapter().getItemByLocalId(copy.getTelnetConfigId());
            config.setIdentityId(copyIdentity(config.getIdentityId()));
            long configId = container.getTelnetConfigApiAdapter().postItem(asNew(config));
            for (TelnetConfigIdentityDBModel link : container.getTelnetConfigIdentityDBAdapter().getItemsListByTelnetConfigId(copy.getTelnetConfigId())) {
                container.getTelnetConfigIdentityApiAdapter().postItem(new TelnetConfigIdentityDBModel(configId, copyIdentity(link.getIdentityId())));
            }
            copy.setTelnetConfigId(configId);
        }
        // The host copy is posted last, once it points at the new config ids.
        container.getHostsApiAdapter().postItem(asNew(copy));
    }

    private static Long copyIdentity(Long identityId) {
        ServiceContainer container = ServiceContainer.getInstance();
        IdentityDBModel identity = identityId == null ? null : container.getIdentityDBAdapter().getItemByLocalId(identityId);
        // isVisible decides: a visible identity keeps its id, and any other is posted as a new row
        // whose id is returned instead. A null id, or an id with no stored row, comes back
        // unchanged.
        return identity == null || identity.isVisible() ? identityId : (Long) container.getIdentityApiAdapter().postItem(asNew(identity));
    }

    /** The row as a new one, which the server doesn't have yet. */
    private static <T extends SyncableModel> T asNew(T model) {
        // The model is changed in place and the same object is returned, so callers post the very
        // object they read.
        model.setIdOnServer(SyncableModel.NO_ID_ON_SERVER);
        return model;
    }

    /** Asks for the group that the hosts move to; the first choice takes them out of any group. */
    private void chooseGroup(List<Host> hosts) {
        chooseGroup(requireContext(), group -> {
            if (groupListener != null) {
                // A chosen group passes its database id; the "no group" choice passes null.
                groupListener.onHostsAction(hosts, group == null ? null : group.getIdInDatabase(), false);
            }
        });
    }

    /** Offers the groups, with "no group" first; the choice goes to the listener (null for no group). */
    public static void chooseGroup(Context context, Consumer<GroupDBModel> listener) {
        List<GroupDBModel> groups = ServiceContainer.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted();
        // Index 0 is "no group", so choice i maps to groups.get(i - 1): with groups [A, B],
        // picking the third entry gives B.
        String[] titles = new String[groups.size() + 1];
        titles[0] = context.getString(R.string.hosts_no_group);
        for (int i = 0; i < groups.size(); i++) {
            titles[i + 1] = groups.get(i).getTitle();
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.hosts_change_group)
                .setItems(titles, (dialog, which) -> listener.accept(which == 0 ? null : groups.get(which - 1)))
                .show();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        selectionActionMode.onActionModeDestroyed();
        // Clearing the positions and refreshing the adapter removes the checked look from all
        // rows; setupToolbar restores the normal menu and search only while the fragment is
        // attached.
        selectedPositions.clear();
        adapter.notifyDataSetChanged();
        if (isAdded()) {
            setupToolbar();
        }
    }

    /**
     * Connects to the address of a connection link: an unsaved host with the link's user,
     * password and port (the protocol's default for a port below 1).
     */
    public void openQuickConnection(QuickConnectionProperties properties) {
        // Any protocol other than telnet, an unknown one included, is connected as SSH.
        ConnectionType type = ConnectionType.getConnectionType(properties.getProtocol());
        if (type != ConnectionType.telnet) {
            type = ConnectionType.ssh;
        }

        // The link's address is also used as the host's alias.
        Host host = new Host(properties.getHost());
        host.setAlias(properties.getHost());
        ConnectionRemoteProperties remoteProperties = type == ConnectionType.telnet
                ? host.getSafeTelnetProperties()
                : host.getSafeSshProperties();
        if (properties.getPort() > 0) {
            remoteProperties.setPort(properties.getPort());
        }
        remoteProperties.setIdentity(new Identity(properties.getUsername(), properties.getPassword(), null, false));
        // setConfig stores the edited properties under the chosen type before the session is
        // queued.
        host.setConfig(type, remoteProperties);

        TerminalConnectionManager.enqueueStartTerminalSession(host);
    }
}
