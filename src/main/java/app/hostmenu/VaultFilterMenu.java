/*
 * Drives a menu item that opens a vault filter and shows how many vaults are selected. The filter
 * helper and the inflated item live in static fields shared by every caller. createFilterMenuItem
 * must run first, because it stores both, registers the companion as the helper's callback and
 * binds the click handler. After that, each callback from the helper refreshes the counter through
 * invokeCallback, while notifySelectedVaults reports a selection change to analytics without
 * changing the filter.
 */
package app.hostmenu;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.server.auditor.ssh.client.R;

import kotlin.jvm.functions.Function0;
import app.analytics.AvoAnalytics;
import app.db.lastconnection.VaultEntity;
import vault.VaultItemFilter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class VaultFilterMenu {

    public static final Companion companion = new Companion(null);
    /**
     * Created when the class loads and replaced by each createFilterMenuItem call.
     */
    private static VaultItemFilter filterEntityHelper = VaultItemFilter.Companion.createInstance();
    /**
     * Null until createFilterMenuItem runs; each later call replaces it, so callbacks refresh only
     * the most recent item.
     */
    private static MenuItem vaultFilterItem;

    public static final VaultItemFilter getFilterEntityHelper() {
        return filterEntityHelper;
    }

    public static final MenuItem getVaultFilterItem() {
        return vaultFilterItem;
    }

    public static final void setFilterEntityHelper(VaultItemFilter filterEntityHelper) {
        VaultFilterMenu.filterEntityHelper = filterEntityHelper;
    }

    public static final void setVaultFilterItem(MenuItem vaultFilterItem) {
        VaultFilterMenu.vaultFilterItem = vaultFilterItem;
    }

    public static final class Companion implements VaultItemFilter.Callback {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public final void invokeCallback() {
            MenuItem menuItem = VaultFilterMenu.vaultFilterItem;
            if (menuItem == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vaultFilterItem");
                menuItem = null;
            }
            MenuItem vaultFilterItem = menuItem;
            View actionView = vaultFilterItem.getActionView();
            if (actionView != null) {
                updateSelectedCounter(actionView);
            }
        }

        /**
         * Must be called before invokeCallback. It registers this companion on the helper,
         * inflates the menu resource into the given menu, looks the item up by id and wires its
         * action view; if the id is not in the menu, the call throws instead of returning null.
         */
        public final MenuItem createFilterMenuItem(VaultItemFilter vaultItemFilter, Menu menu, MenuInflater inflater, Function0 actionEvent) {
            Intrinsics.checkNotNullParameter(vaultItemFilter, "filterEntityHelper");
            Intrinsics.checkNotNullParameter(menu, "menu");
            Intrinsics.checkNotNullParameter(inflater, "menuInflater");
            Intrinsics.checkNotNullParameter(actionEvent, "onClickAction");
            // Replaces the shared helper; a helper set earlier keeps this same companion as its
            // callback.
            VaultFilterMenu.filterEntityHelper = vaultItemFilter;
            VaultFilterMenu.filterEntityHelper.setCallback(this);
            inflater.inflate(R.menu.vault_filter_menu, menu);
            VaultFilterMenu.vaultFilterItem = menu.findItem(R.id.vault_filter_menu_item);
            MenuItem menuItem = VaultFilterMenu.vaultFilterItem;
            if (menuItem == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vaultFilterItem");
                menuItem = null;
            }
            bindClickAction(menuItem, actionEvent);
            MenuItem menuItem2 = VaultFilterMenu.vaultFilterItem;
            if (menuItem2 != null) {
                return menuItem2;
            }
            Intrinsics.throwUninitializedPropertyAccessException("vaultFilterItem");
            return null;
        }

        /**
         * Starts from the ids of the helper's available keys, adds vaultId when value is true or
         * removes it when false, then sends the resulting count and whether the id -1024 is
         * present. Example: available ids 1 and 2 with vaultId 3 and value true give three ids and
         * false; with vaultId 2 and value false they give one id. Adding does not check for
         * duplicates, so an id already present is counted twice.
         */
        public final void notifySelectedVaults(long vaultId, boolean value) {
            Iterable<VaultEntity> availableKeys = VaultFilterMenu.filterEntityHelper.getAvailableKeys();
            // Capacity hint: the size of the keys when they form a Collection, otherwise 10.
            Collection vaultIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(availableKeys, 10));
            for (VaultEntity vaultEntity : availableKeys) {
                vaultIds.add(Long.valueOf(vaultEntity.getId()));
            }
            List selectedVaultIds = new ArrayList((List) vaultIds);
            if (value) {
                selectedVaultIds.add(Long.valueOf(vaultId));
            } else {
                // The boxed Long selects remove(Object), so the id is removed by value rather than
                // by position; an id not in the list leaves it unchanged.
                selectedVaultIds.remove(Long.valueOf(vaultId));
            }
            boolean hasNotForSyncVault = false;
            // Stops at the first -1024; an empty list leaves the flag false.
            if (!selectedVaultIds.isEmpty()) {
                Iterable selectedIds = selectedVaultIds;
                Iterator iter = selectedIds.iterator();
                while (true) {
                    if (iter.hasNext()) {
                        Object element = iter.next();
                        Long selectedId = (Long) element;
                        if (selectedId != null && selectedId.longValue() == -1024) {
                            hasNotForSyncVault = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            AvoAnalytics.getInstance().trackVaultFilterChanged(selectedVaultIds.size(), hasNotForSyncVault);
        }

        private final void bindClickAction(MenuItem menuItem, Function0 actionEvent) {
            View actionView = menuItem.getActionView();
            if (actionView != null) {
                bindActionView(actionView, actionEvent);
            }
        }

        /**
         * Sets the counter before attaching the listener, so the item shows the current count as
         * soon as it is bound.
         */
        private final void bindActionView(View actionView, Function0 actionEvent) {
            updateSelectedCounter(actionView);
            actionView.setOnClickListener(view -> onVaultFilterClick(actionEvent, view));
        }

        /**
         * Analytics is recorded before the caller's action runs.
         */
        private static final void onVaultFilterClick(Function0 onClickAction, View view) {
            AvoAnalytics.getInstance().trackVaultFilterClicked();
            onClickAction.invoke();
        }

        /**
         * Reads the helper's cached count. A count such as 3 is shown as "3" with the all-selected
         * icon hidden, while -1 clears the text and shows the icon. The views are cast to their
         * AppCompat types, so the action layout must provide views of those types under these ids.
         */
        private final void updateSelectedCounter(View actionView) {
            View counterView = actionView.findViewById(R.id.selected_vaults_counter);
            View selectedVaultsCounter = counterView;
            View counterView2 = actionView.findViewById(R.id.all_selected_icon);
            View allSelectedIcon = (AppCompatImageView) counterView2;
            int cachedSize = VaultFilterMenu.filterEntityHelper.getCachedItemCount();
            int countOfSelected = cachedSize;
            // -1 means every vault is selected
            if (countOfSelected != -1) {
                ((AppCompatTextView) selectedVaultsCounter).setText(String.valueOf(countOfSelected));
                allSelectedIcon.setVisibility(View.GONE);
            } else {
                ((AppCompatTextView) selectedVaultsCounter).setText("");
                allSelectedIcon.setVisibility(View.VISIBLE);
            }
        }

    }

}
