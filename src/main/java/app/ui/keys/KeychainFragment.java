/*
 * Shows identities, then multi-keys and SSH keys, as one flat list of header and row items that
 * KeyListAdapter renders. reload() rebuilds the list when the view is created, when the search or
 * sort changes, and when an IdentityUpdateEvent arrives while the page is started. The adapter's
 * selection is kept by position, so each reload clears it. A tap goes to the first hook that is
 * set: selection listener, selection callback, key-click listener or identity actions. A long
 * press opens an ActionMode whose menu deletes the selected rows, or moves or copies them once a
 * vault is picked. Key creation choices are forwarded to the host activity.
 */
package app.ui.keys;

import android.graphics.Point;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.widget.EditorVaultSelectorDialog;
import com.server.auditor.ssh.client.widget.VaultSelectionListener;
import com.server.auditor.ssh.client.models.Identity;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.base.BaseFragment;
import app.di.ServiceContainer;
import app.biometric.BiometricChecker;
import androidx.biometric.BiometricManager;
import app.conflicts.ConflictsEntities;
import app.credentials.CredentialsMover;
import app.hostmenu.SearchViewController;
import app.hostmenu.SelectionMenuController3;
import app.hostmenu.SharedStateHolder;
import app.selection.HostGroupSelection;
import app.vault.ui.RecreatedCredentialsInfo;
import app.vaultselector.VaultSelectorArgs;
import copying.CopyWorker;
import app.identity.IdentityActions;
import app.identity.PortForwardingRemoteHostDirections;
import app.quaviria.CheckedChangeListener;
import app.quaviria.InteractListener;
import app.screens.ListLoadingHost;
import app.ssh.keys.SshKeyItem;
import app.ssh.keys.SshMultiKeyItem;
import app.keys.IdentityListLoader;
import app.sync2.KeysLocalRepository;
import app.identity.PublicKeysFragment;
import com.server.auditor.ssh.client.app.TermiusStorage;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import sshkeys.KeychainNavigationModel;

/**
 * The keychain: identities, then SSH keys, each under its header, filtered by the search text and
 * sorted by name or date. A tap opens a key (or hands the row to the selection listener or
 * callback a picker sets); a long press starts multi-select, whose actions delete the selected
 * identities and keys or move or copy them to a vault. Pickers subclass it and switch parts off
 * through the hooks.
 */
public class KeychainFragment extends BaseFragment implements ListLoadingHost, InteractListener,
        ActionMode.Callback, KeyOptionsFragment.KeyOptionsListener, VaultSelectionListener,
        CredentialsMover.MoveCallback {

    /** Gets the row a picker chose: an identity, a key, or another list's item. */
    public interface SelectionCallback {
        /**
         * Gets identities, and gets keys too unless onKeySelected is overridden.
         */
        void onSelected(Object item);

        /**
         * Keys arrive here first. The default passes them on to onSelected, so implementers
         * override it only to treat keys apart.
         */
        default void onKeySelected(SshKeyItem key) {
            onSelected(key);
        }
    }

    /**
     * Takes precedence over SelectionCallback in onItemClick. It gets the identity or key row and
     * never a multi-key.
     */
    public interface SelectionListener {
        void onSelected(Object item);
    }

    /**
     * Used only when neither picker hook is set and the tapped row is a key.
     */
    public interface OnKeyClickListener {
        void onKeyClick(SshKeyItem key);
    }

    /** Posted on the shared bus when identities or keys changed elsewhere; the list reloads. */
    public static class IdentityUpdateEvent {
    }

    /** The sort order, one of the menu ids sort_type_by_name and sort_type_by_date. */
    public class SortController {
        /**
         * Starts sorted by name. Any other id takes the date branch in the filters, which reverses
         * the store's order.
         */
        private int sortType = R.id.sort_type_by_name;

        public int getSortType() {
            return sortType;
        }

        /**
         * Same as applySortType: both store the type and rebuild the list at once.
         */
        public void setSortType(int sortType) {
            applySortType(sortType);
        }

        public void applySortType(int sortType) {
            this.sortType = sortType;
            // reload() returns early before the view exists, so a type set earlier takes effect at
            // the first reload in onViewCreated.
            reload();
        }
    }

    /**
     * Lets the add listener be set before or after the button exists. Whichever of attach and
     * setOnAddClickListener runs second wires them together.
     */
    public static class ToolbarHelper {
        private View addButton;
        private View.OnClickListener onAddClickListener;

        void attach(View addButton) {
            this.addButton = addButton;
            // Applies a listener set before the view was created; if none was set, this sets null.
            addButton.setOnClickListener(onAddClickListener);
        }

        public void setOnAddClickListener(View.OnClickListener listener) {
            onAddClickListener = listener;
            if (addButton != null) {
                addButton.setOnClickListener(listener);
            }
        }
    }

    protected RecyclerView mRecyclerView;
    /**
     * Not assigned in this class; it is exposed through getCurrentEncryptedWith.
     */
    protected Long currentEncryptedWith;
    protected final SortController sortController = new SortController();
    protected final ToolbarHelper toolbarHelper = new ToolbarHelper();

    /**
     * The rows the adapter shows. The same list instance is shared with KeyListAdapter, and its
     * positions are the ones used by the selection, the checked-change listeners and the action
     * menu.
     */
    private final List<KeyListAdapter.ListItem> items = new ArrayList<>();
    /**
     * Per-position callbacks that animate a row's check mark. They are stored as rows are toggled
     * and emptied when multi-select ends.
     */
    private final SparseArray<CheckedChangeListener> checkedChangeListeners = new SparseArray<>();
    private List<Identity> identities = new ArrayList<>();
    /**
     * Holds SshKeyItem rows or whatever a subclass's filterSshKeys returns. addSection casts any
     * row that is not an Identity or multi-key to SshKeyItem.
     */
    private List<?> sshKeys = new ArrayList<>();
    private List<SshMultiKeyItem> multiKeys = new ArrayList<>();
    private KeyListAdapter adapter;
    private View emptyLayout;
    /**
     * Never null, because search() maps null to empty, and an empty text matches every row.
     */
    private String searchText = "";
    /**
     * Set while multi-select runs and cleared in onDestroyActionMode. While it is set, taps toggle
     * selection instead of opening rows.
     */
    private ActionMode actionMode;
    private SelectionCallback selectionCallback;
    private SelectionListener selectionListener;
    private OnKeyClickListener onKeyClickListener;
    private IdentityActions identityActions;
    private KeychainNavigationModel navigationModel;
    /**
     * Adjusts the action menu items to the selected rows. It is given the current items before
     * each update.
     */
    private final SelectionMenuController3 selectionMenu = new SelectionMenuController3();

    public int getTitleResId() {
        return R.string.keychain_title;
    }

    protected int getEmptyHintId() {
        return R.string.empty_hint_keychain;
    }

    /** A locked vault can't show its keys, so they are left out of the list. */
    protected boolean isVaultLocked() {
        return false;
    }

    protected boolean isKeyPickerMode() {
        return false;
    }

    /**
     * A subclass may return null to list identities without a header, because addSection skips a
     * null header.
     */
    protected KeyListAdapter.ListItem createSectionHeader() {
        return new KeyListAdapter.ListItem(getString(R.string.identities_header));
    }

    protected KeyListAdapter.ListItem createKeysHeader() {
        return new KeyListAdapter.ListItem(getString(R.string.ssh_keys_header));
    }

    protected Long getCurrentEncryptedWith() {
        return currentEncryptedWith;
    }

    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    protected SelectionCallback getSelectionCallback() {
        return selectionCallback;
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setOnKeyClickListener(OnKeyClickListener onKeyClickListener) {
        this.onKeyClickListener = onKeyClickListener;
    }

    public void setIdentityActions(IdentityActions identityActions) {
        this.identityActions = identityActions;
    }

    public void setNavigationModel(KeychainNavigationModel navigationModel) {
        this.navigationModel = navigationModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.keychain_fragment, container, false);
        emptyLayout = view.findViewById(R.id.empty_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // The adapter gets the same list instance that reload() clears and refills, so
        // notifyDataSetChanged is enough to show a new list.
        adapter = new KeyListAdapter(items, this);
        mRecyclerView.setAdapter(adapter);
        // The add listener may already have been set, and attach applies it to the new button.
        toolbarHelper.attach(view.findViewById(R.id.add_key_button));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.empty_hint)).setText(getEmptyHintId());
        setupToolbar();
        // This is the first fill of the list. Earlier reload() calls return early because adapter
        // is still null.
        reload();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only between onStart and onStop, so onIdentityUpdate runs only while the page
        // is started.
        SharedStateHolder.getInstance().register(this);
    }

    @Override
    public void onStop() {
        SharedStateHolder.getInstance().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onIdentityUpdate(IdentityUpdateEvent event) {
        reload();
    }

    /** The add button offers the key options sheet. */
    protected void setupToolbar() {
        // The biometric row shows only while strong biometrics can authenticate.
        toolbarHelper.setOnAddClickListener(v -> new BiometricChecker(BiometricManager.from(requireContext()),
                new BiometricChecker.BiometricCallback() {
                    @Override
                    public void onAvailable() {
                        showKeyOptions(true);
                    }

                    @Override
                    public void onUnavailable() {
                        showKeyOptions(false);
                    }
                }).checkBiometricAvailability());
        // The search starts empty each time the page shows.
        searchText = "";
        // Each search text entered in the bottom bar goes to search(), which rebuilds the list.
        SearchViewController.attachToBottomBar(requireActivity(), this::search);
    }

    private void showKeyOptions(boolean biometricEnabled) {
        KeyOptionsFragment options = new KeyOptionsFragment(biometricEnabled, false, true);
        options.setListener(this);
        options.show(getChildFragmentManager(), "key_options");
    }

    /** The creation screens belong to the activity, which gets the sheet's choices. */
    private KeyOptionsFragment.KeyOptionsListener hostListener() {
        // Without such an activity, every creation choice below does nothing.
        return getActivity() instanceof KeyOptionsFragment.KeyOptionsListener
                ? (KeyOptionsFragment.KeyOptionsListener) getActivity() : null;
    }

    protected void showAddIdentityScreen() {
        KeyOptionsFragment.KeyOptionsListener listener = hostListener();
        if (listener != null) listener.onAddIdentity();
    }

    @Override
    public void onAddIdentity() {
        showAddIdentityScreen();
    }

    @Override
    public void onGenerateFido2() {
        KeyOptionsFragment.KeyOptionsListener listener = hostListener();
        if (listener != null) listener.onGenerateFido2();
    }

    @Override
    public void onGenerateSshKey() {
        KeyOptionsFragment.KeyOptionsListener listener = hostListener();
        if (listener != null) listener.onGenerateSshKey();
    }

    @Override
    public void onImportKey() {
        KeyOptionsFragment.KeyOptionsListener listener = hostListener();
        if (listener != null) listener.onImportKey();
    }

    @Override
    public void onGenerateBiometricKey() {
        KeyOptionsFragment.KeyOptionsListener listener = hostListener();
        if (listener != null) listener.onGenerateBiometricKey();
    }

    /** A screen that creates a key reports back here; pickers select the new key. */
    public void onActivityResultReceived(ActivityResult result) {
        reload();
    }

    public void search(String text) {
        // Null from the search view counts as empty, which matches everything.
        searchText = text == null ? "" : text;
        reload();
    }

    public void resetSearchState() {
        search("");
    }

    /** True when Back only closed multi-select. */
    public boolean onBackPressedHandled() {
        // Without multi-select, Back is left to the caller.
        if (actionMode == null) {
            return false;
        }
        actionMode.finish();
        return true;
    }

    protected void loadIdentities() {
        // Reads the searchText field, so search() sets it before reloading.
        identities = filterIdentities(searchText);
    }

    protected void loadSshKeys() {
        // A locked vault skips filterSshKeys entirely, including any subclass override of it.
        sshKeys = isVaultLocked() ? new ArrayList<>() : filterSshKeys(searchText);
    }

    /** The team's multi-key, when this device has one, is listed with the keys. */
    protected void loadSshMultiKeys() {
        // Refilled from scratch on each call. The loader's row callback appends only rows that
        // carry a multi-key and ignores the other rows it delivers.
        multiKeys = new ArrayList<>();
        IdentityListLoader loader = new IdentityListLoader(ServiceContainer.getInstance().getCredentialsProvider(),
                new KeysLocalRepository(ServiceContainer.getInstance().getMultiKeyDBAdapter(),
                        ServiceContainer.getInstance().getMultiKeyApiAdapter()),
                TermiusStorage.getInstance(), rows -> {
                    for (KeyListAdapter.ListItem row : rows) {
                        if (row.multikey != null) multiKeys.add(row.multikey);
                    }
                });
        // Blocks until the suspending loader returns, so multiKeys is filled before reload()
        // builds the rows.
        try {
            // Everything the loader reads is on this device, so it finishes without suspending.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> loader.loadIdentities("no_credentials_sharing", null, continuation));
        } catch (InterruptedException e) {
            // Restores the interrupt flag. multiKeys then holds whatever rows arrived before the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    /** The multi-key opens the team's public keys screen over the keychain. */
    private void openPublicKeys(SshMultiKeyItem multiKey) {
        PublicKeysFragment fragment = new PublicKeysFragment();
        fragment.setMultiKey(multiKey);
        // Replaces the activity's content frame, not a child container, and adds a back stack
        // entry so Back returns to the keychain.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    protected List<Identity> filterIdentities(String search) {
        List<Identity> result = new ArrayList<>();
        for (Identity identity : ServiceContainer.getInstance().getCredentialsProvider().getIdentities()) {
            // Hidden identities are never listed. An identity matches when its title or its
            // username contains the search text, ignoring case.
            if (identity.isVisible() && (matches(identity.getTitle(), search) || matches(identity.getUsername(), search))) {
                result.add(identity);
            }
        }
        if (sortController.getSortType() == R.id.sort_type_by_name) {
            // Sorts by lowercase title and uses the username when the title is null. For example,
            // "beta" and a null title with username "Alpha" sort as "alpha", then "beta".
            result.sort(Comparator.comparing(identity -> sortKey(identity.getTitle() != null ? identity.getTitle() : identity.getUsername())));
        } else {
            Collections.reverse(result);
        }
        return result;
    }

    protected List<?> filterSshKeys(String search) {
        List<SshKeyItem> result = new ArrayList<>();
        for (SshKeyDBModel model : ServiceContainer.getInstance().getSshKeyDBAdapter().getItemListWhichNotDeleted()) {
            // Keys match on their label only, and the query already leaves out deleted keys.
            if (matches(model.getLabel(), search)) {
                result.add(new SshKeyItem(model));
            }
        }
        // By date: the newest key (the highest local id) first.
        if (sortController.getSortType() == R.id.sort_type_by_name) {
            // Null labels sort as empty, so they come first.
            result.sort(Comparator.comparing(key -> sortKey(key.getLabel())));
        } else {
            Collections.reverse(result);
        }
        return result;
    }

    private static boolean matches(String text, String search) {
        // Lowercasing with Locale.ENGLISH keeps matching independent of the device language, for
        // example of the Turkish dotted i. An empty search matches even a null text, while a null
        // text fails any non-empty search.
        return search.isEmpty() || (text != null && text.toLowerCase(Locale.ENGLISH).contains(search.toLowerCase(Locale.ENGLISH)));
    }

    private static String sortKey(String text) {
        // Turns null into an empty string, so the comparator never sees null.
        return text == null ? "" : text.toLowerCase(Locale.ENGLISH);
    }

    /** A page that is not added (the drawer refreshes every page) keeps its views as they are. */
    protected void reload() {
        // The adapter is null until onCreateView, so this also skips calls made before the view
        // exists.
        if (adapter == null || !isAdded()) {
            return;
        }
        // Cleared first, so a subclass loader that does not assign leaves empty lists instead of
        // the previous ones.
        identities = new ArrayList<>();
        sshKeys = new ArrayList<>();
        loadIdentities();
        loadSshKeys();
        // Multi-keys are loaded after the other two but placed ahead of the plain keys below.
        loadSshMultiKeys();
        items.clear();
        // The resulting order is the identities header and rows, then the keys header, the
        // multi-keys and the keys.
        addSection(createSectionHeader(), identities);
        List<Object> keyRows = new ArrayList<>(multiKeys);
        keyRows.addAll(sshKeys);
        addSection(createKeysHeader(), keyRows);
        // Positions change with the new list, so an old selection would point at other rows.
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        // Headers are added only with rows, so the empty view shows only when both sections are
        // empty.
        emptyLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void addSection(KeyListAdapter.ListItem header, List<?> rows) {
        // An empty section adds nothing, not even its header.
        if (rows.isEmpty()) {
            return;
        }
        if (header != null) {
            items.add(header);
        }
        for (Object row : rows) {
            // Rows are wrapped by type, and anything that is neither an Identity nor an
            // SshMultiKeyItem is cast to SshKeyItem. Lists passed here may hold only these three
            // types.
            items.add(row instanceof Identity
                    ? new KeyListAdapter.ListItem((Identity) row)
                    : row instanceof SshMultiKeyItem ? new KeyListAdapter.ListItem((SshMultiKeyItem) row)
                    : new KeyListAdapter.ListItem((SshKeyItem) row));
        }
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener listener) {
        // While multi-select runs, every tap only toggles its row.
        if (actionMode != null) {
            toggleSelection(position, listener);
            return;
        }
        KeyListAdapter.ListItem item = items.get(position);
        // A multi-key row has neither an identity nor a key, so row is null for it and for
        // headers.
        Object row = item.identity != null ? item.identity : item.sshKey;
        // Multi-keys open their public keys screen only when neither picker hook is set. With a
        // hook set they reach the null-row return and are ignored.
        if (item.multikey != null && selectionListener == null && selectionCallback == null) {
            openPublicKeys(item.multikey);
            return;
        }
        if (row == null) {
            return;
        }
        // The hooks are tried in a fixed order, and only the first one that is set gets the tap.
        if (selectionListener != null) {
            selectionListener.onSelected(row);
        } else if (selectionCallback != null) {
            // Keys go through onKeySelected and identities through onSelected.
            if (item.sshKey != null) {
                selectionCallback.onKeySelected(item.sshKey);
            } else {
                selectionCallback.onSelected(row);
            }
        } else if (item.sshKey != null && onKeyClickListener != null) {
            onKeyClickListener.onKeyClick(item.sshKey);
        } else if (item.identity != null && identityActions != null) {
            // The main screen's identity actions open the identity in its editor.
            identityActions.deleteIdentity(item.identity.getId());
        }
    }

    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener listener) {
        // A plain long press has no touch point.
        return onItemLongClick(position, null, listener);
    }

    @Override
    public boolean onItemTouch(int position, Point point, CheckedChangeListener listener) {
        // A touch is handled like a long press; onItemLongClick does not read the point.
        return onItemLongClick(position, point, listener);
    }

    /** Starts multi-select with the row selected, or flips the row while it runs. */
    public boolean onItemLongClick(int position, Point point, CheckedChangeListener checkedChangeListener) {
        // Only the first long press starts the action mode; later ones toggle further rows in the
        // same mode.
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(this);
        }
        toggleSelection(position, checkedChangeListener);
        return true;
    }

    protected void setItemCheckedChangeListener(int position, CheckedChangeListener checkedChangeListener) {
        // Replaces any listener already stored for this position.
        checkedChangeListeners.put(position, checkedChangeListener);
    }

    private void toggleSelection(int position, CheckedChangeListener listener) {
        if (listener != null) {
            // The row's listener is remembered even when the toggle below is refused.
            setItemCheckedChangeListener(position, listener);
        }
        // Header rows can't be selected, and a disabled adapter selection changes nothing. In
        // either case no listener runs and the menu is not updated.
        if (items.get(position).header != null || !adapter.toggleSelection(position)) {
            return;
        }
        CheckedChangeListener flip = checkedChangeListeners.get(position);
        if (flip != null) {
            // Passes the row's new state to its check mark, with 200L handed to the listener as it
            // stands.
            flip.onCheckedChanged(adapter.isSelected(position), 200L);
        }
        // Deselecting the last row ends multi-select. For example, after rows 1 and 3 are
        // selected, tapping 3 and then 1 finishes the mode on the second tap.
        if (adapter.getSelectedCount() == 0 && actionMode != null) {
            actionMode.finish();
        } else if (actionMode != null) {
            // The title shows the number of selected rows.
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
            // The menu controller gets the current list, so the positions it receives refer to
            // these items.
            selectionMenu.setContainers(items);
            selectionMenu.updateMenuForSelection(actionMode.getMenu(), adapter.getSelectedPositions());
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The three actions are added once, when the mode starts; the selection menu adjusts them
        // for each selection.
        menu.add(Menu.NONE, R.id.delete_keychain_items, Menu.NONE, R.string.delete_keychain_items);
        menu.add(Menu.NONE, R.id.move_to_vault, Menu.NONE, R.string.pf_move_to_vault);
        menu.add(Menu.NONE, R.id.copy_to_vault, Menu.NONE, R.string.pf_copy_to_vault);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.move_to_vault || item.getItemId() == R.id.copy_to_vault) {
            // The selection stays until the vault is picked.
            Long sourceVaultId = null;
            // Only the last selected model's vault is kept. With rows from several vaults, the
            // dialog gets the last row's vault as the source.
            for (SyncableModel model : selectedModels()) {
                sourceVaultId = model.getEncryptedWith();
            }
            // onTargetVaultSelected later compares the selection's action with "Copy" to choose
            // between copying and moving.
            new EditorVaultSelectorDialog(VaultSelectorArgs.Companion.create(sourceVaultId,
                    item.getItemId() == R.id.move_to_vault ? "Move" : "Copy"), false, this)
                    .show(requireActivity().getSupportFragmentManager(), "EditorVaultSelectorBottomSheetDialogTag");
            return true;
        }
        // Other items are left to other handlers.
        if (item.getItemId() != R.id.delete_keychain_items) {
            return false;
        }
        // With a navigation model the user confirms first; without one the rows are deleted at
        // once.
        if (navigationModel != null) {
            navigationModel.getDialogBuilder()
                    .setMessage(R.string.delete_keychain_items_question)
                    .setPositiveButton(R.string.delete_keychain_items, (dialog, which) -> deleteSelected())
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            deleteSelected();
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, whether by Back, by finish() or by its close button, so the
        // selection, the listeners and the check marks are reset in one place.
        actionMode = null;
        adapter.clearSelection();
        checkedChangeListeners.clear();
        // Redraws every row so that no check mark stays shown.
        adapter.notifyDataSetChanged();
    }

    private List<SyncableModel> selectedModels() {
        ServiceContainer container = ServiceContainer.getInstance();
        List<SyncableModel> models = new ArrayList<>();
        // Reloads each selected identity or key from its table by local id. Headers, multi-keys
        // and rows that are no longer stored are skipped, so the result can be shorter than the
        // selection.
        for (int position : adapter.getSelectedPositions()) {
            KeyListAdapter.ListItem item = items.get(position);
            SyncableModel model = item.identity != null
                    ? container.getIdentityDBAdapter().getItemByLocalId(item.identity.getId())
                    : item.sshKey != null ? container.getSshKeyDBAdapter().getItemByLocalId(item.sshKey.getIdInDatabase()) : null;
            if (model != null) models.add(model);
        }
        return models;
    }

    /** The selected identities and keys are copied or moved into the picked vault, then synced. */
    @Override
    public void onTargetVaultSelected(HostGroupSelection selection) {
        // Read before the mode is finished below, because ending it clears the selection these
        // positions come from.
        List<SyncableModel> models = selectedModels();
        if ("Copy".equals(selection.getAction())) {
            // Any action other than "Copy" is treated as a move.
            CopyWorker.Companion.copyEntities(models, selection.getTargetVaultId(), selection.getCredentialsMode());
        } else {
            // This fragment is passed as the move callback, and its onMoveResolved and
            // onMoveConflicts are empty.
            CredentialsMover.Companion.moveCredentials(models, selection.getTargetVaultId(),
                    selection.getCredentialsMode(), "context_menu", this);
        }
        if (actionMode != null) {
            actionMode.finish();
        }
        // The reload and the sync run after the copy or move calls return.
        reload();
        ServiceContainer.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void onMoveResolved(RecreatedCredentialsInfo recreatedCredentialsInfo) {
    }

    /** Keys and identities that hosts of another vault use are left where they are. */
    @Override
    public void onMoveConflicts(ArrayList<SyncableModel> sourceEntitiesToMove, ConflictsEntities conflictsEntities,
                                Long teamId, String sharingMode) {
    }

    /** Identities go through the identity actions; keys with their certificates, then one sync. */
    private void deleteSelected() {
        List<Long> identityIds = new ArrayList<>();
        PortForwardingRemoteHostDirections keyDeleteHelper = new PortForwardingRemoteHostDirections(null);
        // Keys are deleted one at a time as the loop meets them, while identity ids are collected
        // for one batch call after the loop.
        for (int position : adapter.getSelectedPositions()) {
            KeyListAdapter.ListItem item = items.get(position);
            if (item.identity != null) {
                identityIds.add(item.identity.getId());
            } else if (item.sshKey != null) {
                keyDeleteHelper.deleteKey(item.sshKey.getIdInDatabase(), false, new SyncStateSink() {
                });
            }
        }
        // When identities are deleted through the identity actions, no sync is started here.
        // Otherwise, as for a selection of keys only, one full sync runs.
        if (!identityIds.isEmpty() && identityActions != null) {
            long[] ids = new long[identityIds.size()];
            for (int i = 0; i < ids.length; i++) ids[i] = identityIds.get(i);
            identityActions.deleteIdentities(ids, false);
        } else {
            ServiceContainer.getInstance().getSyncServiceHelper().startFullSync();
        }
        if (navigationModel != null) {
            navigationModel.notifyKeysUpdated();
        }
        // Ending the mode clears the selection, so it comes after the loop that reads the selected
        // positions.
        if (actionMode != null) {
            actionMode.finish();
        }
        // Rebuilds the list from the stores after the deletions.
        reload();
    }
}
