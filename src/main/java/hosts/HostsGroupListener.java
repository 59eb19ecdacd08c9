package hosts;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

/**
 * Actions the hosts screen hands to its host: run an action on hosts of a group, edit a group.
 */
public interface HostsGroupListener {
    void onHostsAction(List<Host> hosts, Long groupId, boolean isSftp);

    void onEditGroup(GroupDBModel groupDBModel);
}
