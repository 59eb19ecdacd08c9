/*
 * Shows packages only and keeps the keys and identities of one vault. Tapping a package opens it,
 * and tapping a snippet item hands it to the callback set through setSortCallback. Long press,
 * drag and action-mode creation are turned off. Loaded entries pass through filterByEncryptedWith
 * before they reach the base onDataLoaded. The vault id for that filter comes from the
 * "current_encrypted_with" argument, which also binds the vault selector view in onViewCreated.
 */
package app.snippet.target;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;

import app.quaviria.CheckedChangeListener;
import app.ui.keys.KeychainFragment;
import app.cache.BillingProvider;
import app.vault.ui.VaultMenuHelper;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.PackageItem;
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import androidx.loader.content.Loader;

import vault.VaultItemFilter;

public class VaultSelectorFragment extends SnippetsFragment {
    /**
     * Must be set through setSortCallback before a snippet item is tapped, because onItemClick
     * calls it with no null check.
     */
    private KeychainFragment.SelectionCallback sortCallback;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // recyclerView exists only after super.onCreateView; getDimension returns pixels as a
        // float, which the cast truncates, and left and right padding share one value.
        int rightPadding = (int)getResources().getDimension(R.dimen.recycler_padding_right_left);
        int bottomPadding = (int)getResources().getDimension(R.dimen.recycler_padding_bottom);
        int topPadding = (int)getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(rightPadding, topPadding, rightPadding, bottomPadding);

        return contentView;
    }

    @Override
    protected boolean isPackageOnly() {
        return true;
    }

    @Override
    public void onItemClick(int adapterPosition, CheckedChangeListener checkedChangeListener) {
        // A position without a snippet item is treated as a package; if neither is found, the
        // click does nothing.
        if (getSnippetItem(adapterPosition) == null){
            PackageItem packageItem =
                    getPackageItem(adapterPosition);
            if (packageItem != null) {
                openPackage(packageItem.getId());
            }
        } else {
            sortCallback.onSelected(getSnippetItem(adapterPosition));
        }
    }

    @Override
    public boolean onItemLongClick(int adapterPosition, CheckedChangeListener checkedChangeListener) {
        return false;
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // Only the two sort items are handled: the chosen one is checked and its id passed to
        // applySort; any other item returns false and is not consumed.
        if (item.getItemId() == R.id.sort_type_by_name || item.getItemId() == R.id.sort_type_by_date){
            item.setChecked(true);
            sortHolder.applySort(item.getItemId());
            return true;
        }

        return false;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        VaultSelectorView vaultSelectorView = v.findViewById(R.id.vault_selector);
        VaultMenuHelper.Companion.bindVaultSelector(vaultSelectorView, getCurrentEncryptedWith());
    }

    /**
     * Returns null when there are no arguments or the key is absent; the containsKey check matters
     * because getLong returns 0 for a missing key, which would look like a stored id of 0.
     */
    public Long getCurrentEncryptedWith() {
        Bundle bundle = getArguments();
        Long encryptedWith = null;
        if (bundle != null && bundle.containsKey("current_encrypted_with")) {
            encryptedWith = bundle.getLong("current_encrypted_with");
        }
        return encryptedWith;
    }

    public void setSortCallback(KeychainFragment.SelectionCallback sortCallback) {
        this.sortCallback = sortCallback;
    }

    @Override
    public boolean onDragStart(int adapterPosition, Point p, CheckedChangeListener checkedChangeListener) {
        return false;
    }
    @Override
    public void onLoadFinished(Loader<List<KeyContainers.KeyEntry>> loader, List<KeyContainers.KeyEntry>  data) {
        onDataLoaded(loader, data);
    }

    /**
     * Returns false whatever the base implementation reports.
     */
    protected boolean isRootEmpty() {
        super.isRootEmpty();
        return false;
    }

    public void onDataLoaded(Loader<List<KeyContainers.KeyEntry>> loader, List<KeyContainers.KeyEntry> data) {
        // The base class receives a new filtered list; the loader's list is not modified.
        super.onDataLoaded(loader, filterByEncryptedWith(data));
    }

    // Keeps only keys (type 0) and identities (type 1) that belong to the current vault
    private List<KeyContainers.KeyEntry> filterByEncryptedWith(List<KeyContainers.KeyEntry>  data){
        List<KeyContainers.KeyEntry>  filteredData = new ArrayList<KeyContainers.KeyEntry>();
        // First pass drops every entry whose type is neither 0 nor 1.
        for (KeyContainers.KeyEntry entry : data) {
            if (entry.getType() == 0 || entry.getType() == 1) {
                filteredData.add(entry);
            }
        }

        List<KeyContainers.KeyEntry> filteredByEncryptedWithData = new ArrayList<KeyContainers.KeyEntry>();

        // The vault id and its BillingProvider state are read once per filtering run, not once per
        // entry.
        Long encryptedWith = getCurrentEncryptedWith();
        boolean isTransferable = BillingProvider.Companion.isActive(encryptedWith);
        for (KeyContainers.KeyEntry entry : filteredData) {
            // A key stays if its encryptedWith equals the vault id or isVisible accepts it.
            // Objects.equals matches null to null, so with no vault argument, keys with a null
            // encryptedWith stay. For a vault id of 5, a key with 5 stays, and one with 7 stays
            // only if isVisible(7, isTransferable) is true.
            if (entry.getType() == 0 && (Objects.equals(entry.sshKey.getEncryptedWith(), encryptedWith) || VaultItemFilter.Companion.isVisible(entry.sshKey.getEncryptedWith(), isTransferable))) {
                filteredByEncryptedWithData.add(entry);
            }
            // Same rule for identities; the type checks exclude each other, so no entry is added
            // twice.
            if (entry.getType() == 1 && (Objects.equals(entry.identity.getEncryptedWith(), encryptedWith) || VaultItemFilter.Companion.isVisible(entry.identity.getEncryptedWith(), isTransferable))) {
                filteredByEncryptedWithData.add(entry);
            }
        }
        return filteredByEncryptedWithData;
    }
}
