/*
 * Maps each last-connection database row to a UsedHost through the UsedHost constructor. Input
 * order is kept, one host is produced per row, and an empty input gives an empty list. The static
 * map method forwards to the single shared Companion instance.
 */
package app.history;

import app.db.lastconnection.LastConnectionDbModel;

import com.server.auditor.ssh.client.models.UsedHost;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Converts last-connection DB models into {@link UsedHost} models.
 */
public abstract class UsedHostMapper {

    public static final class Companion {

        @NotNull
        public List<UsedHost> toUsedHosts(@NotNull List<LastConnectionDbModel> lastConnections) {
            // Presizes to the input size; the default of 10 applies only to iterables that are not
            // collections.
            List<UsedHost> hosts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(lastConnections, 10));
            for (LastConnectionDbModel model : lastConnections) {
                hosts.add(new UsedHost(model));
            }
            return hosts;
        }

        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

    @NotNull
    public static List<UsedHost> map(@NotNull List<LastConnectionDbModel> lastConnections) {
        return Companion.toUsedHosts(lastConnections);
    }
}
