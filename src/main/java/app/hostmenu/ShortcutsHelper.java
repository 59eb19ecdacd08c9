/*
 * Rebuilds the launcher's dynamic shortcuts. Each shortcut is for one of up to three hosts, ranked
 * by how often they appear in the connection history. Each shortcut opens
 * SshNavigationDrawerActivity with the connect action and the host id. Shortcuts are built only
 * when isAnyPinDisabled and isLockPatternDisabled both return false and touch ID is off. Otherwise
 * all dynamic shortcuts are removed.
 */
package app.hostmenu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import account.security.ScreenLockState;

import app.cache.LastConnectionRepository;
import app.db.lastconnection.LastConnectionDbModel;
import app.di.ServiceContainer;
import app.di.ServiceLocator;
import app.hosts.sorting.HostSorting;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class ShortcutsHelper {
    /**
     * Loads every host and the full connection history, sets each host's use counter, then sorts
     * the hosts and keeps the first three.
     */
    private static List getTopHostsForShortcuts() {
        List hosts = ServiceContainer.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();
        // A host's use counter: the connections to it that the history keeps (one row per connection).
        List<LastConnectionDbModel> history = LastConnectionRepository.getInstance().getAllConnectionsBlocking();
        for (Object item : hosts) {
            Host host = (Host) item;
            int count = 0;
            for (LastConnectionDbModel connection : history) {
                // History rows with status 2 are not counted. Each host scans the whole history,
                // so the work grows with the number of hosts times the number of history rows.
                if (connection.getStatus() != 2 && Long.valueOf(host.getId()).equals(connection.getHostLocalId())) {
                    count++;
                }
            }
            host.setUseCounter(count);
        }

        HostSorting.Companion sortingCompanion = HostSorting.Companion;
        Comparator byAlias = sortingCompanion.byAlias();
        Comparator byRecentActivity = sortingCompanion.byRecentActivity();

        Collections.sort(hosts,
            (o1, o2) -> {
                Host host1 = (Host) o1;
                Host host2 = (Host) o2;

                // Hosts are ordered by higher use count first. Ties are broken by byRecentActivity
                // with the arguments swapped, which reverses its order, and any remaining ties by
                // alias in ascending order. Example: counts 5, 2 and 2 put the 5 first, and the
                // two hosts with 2 are then ordered by recent activity.
                int compareResult = Integer.valueOf(host2.getUseCounter()).compareTo(host1.getUseCounter());

                if (compareResult == 0) {
                    compareResult = byRecentActivity.compare(host2, host1);
                }

                if (compareResult == 0) {
                    compareResult = byAlias.compare(host1, host2);
                }

                return compareResult;
            });

        int limit = 3;

        // With fewer than three hosts, all of them are returned; with none, the list is empty and
        // no shortcuts are built.
        return hosts.subList(0, Math.min(limit, hosts.size()));
    }

    public static void updateShortcuts(final Context context) {
        // Dynamic shortcuts exist only from API 25 (N_MR1). Below that level the method returns
        // without touching any shortcuts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }

        Object shortcutServicesObj = context.getSystemService(ShortcutManager.class);
        ShortcutManager shortcutManager = (ShortcutManager) shortcutServicesObj;
        if (!ScreenLockState.isAnyPinDisabled(context)
            && !ScreenLockState.isLockPatternDisabled(context)
            && !ServiceLocator.instance.getSessionLogStore().isTouchIdEnabled()) {

            List hosts = getTopHostsForShortcuts();

            List shortcuts = new ArrayList();
            Iterator iterator = hosts.iterator();
            while (iterator.hasNext()) {
                Host host = (Host) iterator.next();

                Intent targetIntent =
                    new Intent("android.intent.action.CONNECT_HOST",
                    Uri.EMPTY,
                    context,
                    SshNavigationDrawerActivity.class);

                targetIntent.putExtra("shortcut_connection_id", host.getId());
                NoOpHelper.noOp();

                ShortcutInfo.Builder shortcutBuilder =
                    ShortcutBuilders.createShortcutBuilder(context, "id" + host.getId());
                shortcutBuilder
                    .setShortLabel(host.getHeaderText())
                    .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_new_host))
                    .setIntent(targetIntent);

                ShortcutInfo shortcut = shortcutBuilder.build();
                shortcuts.add(shortcut);
            }

            // Removing everything before setting the new list replaces the whole set, so hosts
            // that dropped out of the top three lose their shortcuts.
            shortcutManager.removeAllDynamicShortcuts();
            shortcutManager.setDynamicShortcuts(shortcuts);

            return;
        }

        // When the lock conditions above are not met, every existing dynamic shortcut is removed.
        shortcutManager.removeAllDynamicShortcuts();
    }
}
