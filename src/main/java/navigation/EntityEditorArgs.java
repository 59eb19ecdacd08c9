/*
 * Collects the entity editor's arguments through a Builder and flattens them into a Bundle. The
 * Builder starts from the required entity id, with an empty destination name and the "host" entity
 * type as defaults. build copies the Builder's fields into an immutable instance. toBundle writes
 * the host id and the host chain only when they are set.
 */
package navigation;

import android.os.Bundle;

import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.NavigationLong;

import java.util.List;

/**
 * The arguments of the entity editor screen: the entity (identity, chain ...) edited, the host it
 * belongs to, where the result goes, the host chain so far (as host ids) and the kind of entity
 * ("host" or "group") whose settings are edited.
 */
public class EntityEditorArgs {

    private final NavigationLong entityId;
    private final Long hostId;
    private final String destinationName;
    /**
     * Read only by toBundle, which writes it as host ids. No getter returns it.
     */
    private final ChainingHost chainingHost;
    private final String entityType;

    private EntityEditorArgs(Builder builder) {
        entityId = builder.entityId;
        hostId = builder.hostId;
        destinationName = builder.destinationName;
        chainingHost = builder.chainingHost;
        entityType = builder.entityType;
    }

    public NavigationLong getEntityId() {
        return entityId;
    }

    public Long getHostId() {
        return hostId;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public String getEntityType() {
        return entityType;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("entityId", entityId);
        // A null hostId leaves the "hostId" key out, so a reader finds the key absent rather than
        // holding zero.
        if (hostId != null) {
            bundle.putLong("hostId", hostId);
        }
        bundle.putString("destinationName", destinationName);
        bundle.putString("entityType", entityType);
        if (chainingHost != null) {
            // The chain is stored as its hosts' ids in list order. For example, hosts with ids 5
            // and 9 become the long array [5, 9], and an empty chain becomes an empty array.
            List<Host> hosts = chainingHost.getHostList();
            long[] ids = new long[hosts.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = hosts.get(i).getId();
            }
            bundle.putLongArray("chainingHostIds", ids);
        }
        return bundle;
    }

    public static class Builder {
        private final NavigationLong entityId;
        private Long hostId;
        /**
         * The defaults apply unless a setter replaces them; a setter may also set null.
         */
        private String destinationName = "";
        private ChainingHost chainingHost;
        private String entityType = "host";

        public Builder(NavigationLong entityId) {
            this.entityId = entityId;
        }

        public Builder setHostId(Long hostId) {
            this.hostId = hostId;
            return this;
        }

        public Builder setDestinationName(String destinationName) {
            this.destinationName = destinationName;
            return this;
        }

        public Builder setChainingHost(ChainingHost chainingHost) {
            this.chainingHost = chainingHost;
            return this;
        }

        public Builder setEntityType(String entityType) {
            this.entityType = entityType;
            return this;
        }

        public EntityEditorArgs build() {
            return new EntityEditorArgs(this);
        }
    }
}
