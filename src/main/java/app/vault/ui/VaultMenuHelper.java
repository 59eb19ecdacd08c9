/*
 * Decides whether vault menu actions and vault selectors are visible. The inputs are the current
 * access level name, offline mode and whether sync is enabled. The static methods on the outer
 * class forward to the Companion singleton. Both access-level checks treat only "FullAccess" and
 * "ReadOnly" as full levels.
 */
package app.vault.ui;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView;

import app.di.ServiceLocator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class VaultMenuHelper {

    public static final Companion Companion = new Companion(null);

    /** The vault actions of a selection menu, for Kotlin callers that name it on the class. */
    public static void updateMenu(Menu menu) {
        Companion.updateVaultMenuItems(menu);
    }

    /**
     * Forwards to the Companion overload that takes a plain View.
     */
    public static void bindVaultSelector(View selector, Long selectedHostId) {
        Companion.bindVaultSelector(selector, selectedHostId);
    }

    /**
     * Same forwarding as updateMenu.
     */
    public static void updateVaultActions(Menu menu) {
        Companion.updateVaultMenuItems(menu);
    }

    public static final class Companion {
        private Companion() { }
        public Companion(DefaultConstructorMarker $constructor_marker) { this(); }

        /**
         * True only when the entity is new, the app is not in offline mode, and sync is enabled;
         * an existing entity always gets false.
         */
        public final boolean isVaultSelectorEnabled(boolean isNew) {
            return isNew && !AppStorage.getInstance().isOfflineMode() && ServiceLocator.instance.getSyncInfoStore().isSyncEnabled();
        }

        /**
         * Defaults helper: when bit 1 of the mask is set, isNew becomes true.
         */
        public static boolean isVaultSelectorEnabled$default(Companion companion, boolean z, int i, Object obj) {
            if ((i & 1) != 0) {
                z = true;
            }
            return companion.isVaultSelectorEnabled(z);
        }

        /** The host selection's vault selector shows only where a new entity's selector would. */
        public final void bindVaultSelector(View selector, Long selectedHostId) {
            // A null host id counts as a new entity, so only then can the selector show; any
            // non-null id hides it (GONE).
            selector.setVisibility(isVaultSelectorEnabled(selectedHostId == null) ? View.VISIBLE : View.GONE);
        }

        /**
         * The move action is made visible in both branches, and only the copy action depends on
         * the level. For example, "FullAccess" shows both actions, while any other level shows
         * move and hides copy. A menu without either item is skipped without error.
         */
        public final void updateVaultMenuItems(Menu menu) {
            Intrinsics.checkNotNullParameter(menu, "menu");

            String currentLevel = VaultAccessLevel.Companion.accessLevelName();
            if (Intrinsics.areEqual("FullAccess", currentLevel) || Intrinsics.areEqual("ReadOnly", currentLevel)) {
                MenuItem itemMoveToVault = menu.findItem(R.id.move_to_vault);
                if (itemMoveToVault != null) {
                    itemMoveToVault.setVisible(true);
                }
                MenuItem itemCopyToVault = menu.findItem(R.id.copy_to_vault);
                if (itemCopyToVault != null) {
                    itemCopyToVault.setVisible(true);
                }
            } else {
                MenuItem itemMoveToVault = menu.findItem(R.id.move_to_vault);
                if (itemMoveToVault != null) {
                    itemMoveToVault.setVisible(true);
                }
                MenuItem itemCopyToVault = menu.findItem(R.id.copy_to_vault);
                if (itemCopyToVault != null) {
                    itemCopyToVault.setVisible(false);
                }
            }
        }

        /**
         * Shown only for "FullAccess" or "ReadOnly". The selector is filled from
         * getAllKeysBlocking with no callback and then given the selected vault; at any other
         * level it is hidden.
         */
        public final void bindVaultSelector(VaultSelectorView vaultSelectorView, Long selectedVaultId) {
            Intrinsics.checkNotNullParameter(vaultSelectorView, "vaultSelectorView");

            String currentLevel = VaultAccessLevel.Companion.accessLevelName();
            if (Intrinsics.areEqual(currentLevel, "FullAccess") || Intrinsics.areEqual(currentLevel, "ReadOnly")) {
                vaultSelectorView.setVisibility(View.VISIBLE);
                vaultSelectorView.setup(VaultRepositoryHolder.Companion.getAllKeysBlocking(), null);
                vaultSelectorView.setSelectedVault(selectedVaultId);
            } else {
                vaultSelectorView.setVisibility(View.GONE);
            }
        }

        public final void bindVaultSelectorWithCallback(VaultSelectorView vaultSelectorView,
                                                        Long selectedVaultId,
                                                        boolean isNewEntity,
                                                        VaultSelectorView.SelectionCallback callback) {
            Intrinsics.checkNotNullParameter(vaultSelectorView, "vaultSelectorView");
            Intrinsics.checkNotNullParameter(callback, "callback");

            String currentLevel = VaultAccessLevel.Companion.accessLevelName();
            // The third check lets a new entity show the selector at other levels too, as long as
            // the app is online and sync is enabled.
            if (Intrinsics.areEqual(currentLevel, "FullAccess") || Intrinsics.areEqual(currentLevel, "ReadOnly") || isVaultSelectorEnabled(isNewEntity)) {
                vaultSelectorView.setVisibility(View.VISIBLE);
                vaultSelectorView.setup(VaultRepositoryHolder.Companion.getAllKeysBlocking(), callback);
                // This overload also passes the callback to setup and sets the selection with
                // setSelectedVaultId.
                vaultSelectorView.setSelectedVaultId(selectedVaultId);
            } else {
                vaultSelectorView.setVisibility(View.GONE);
            }
        }

        public static void bindVaultSelectorWithCallback$default(Companion companion, VaultSelectorView vaultSelectorView,
                                                                 Long selectedVaultId, boolean isNewEntity,
                                                                 VaultSelectorView.SelectionCallback callback,
                                                                 int i, Object obj) {
            // When bit 4 of the mask is set, isNewEntity defaults to true.
            if ((i & 4) != 0) {
                isNewEntity = true;
            }
            companion.bindVaultSelectorWithCallback(vaultSelectorView, selectedVaultId, isNewEntity, callback);
        }
    }
}
