/*
 * Converts between lists of hosts or ids and space-separated id strings, and turns such a string
 * back into connections loaded from the sync repository. In the join methods each id is followed
 * by one space, and the parse methods split on single spaces, so a string produced by a join
 * method parses back to the same ids.
 */
package app.hostmenu;

import android.text.TextUtils;

import app.di.ServiceContainer;
import app.sync2.HostRepository;

import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class HostListUtils {
    public static String joinHostIds(final ArrayList hosts) {
        String result = "";
        if (hosts == null || hosts.isEmpty()) {
            return result;
        }

        Iterator iterator = hosts.iterator();
        while (iterator.hasNext()) {
            Host host = (Host) iterator.next();
            // Example: hosts with ids 3 and 7 give "3 7 ", including the trailing space. Null or
            // empty input gives "".
            result = result.concat(String.valueOf(host.getId())).concat(" ");
        }

        return result;
    }

    public static String joinConnectionIds(final ArrayList connectionIds) {
        String result = "";
        if (connectionIds == null || connectionIds.isEmpty()) {
            return result;
        }

        Iterator iterator = connectionIds.iterator();
        while (iterator.hasNext()) {
            Long connectionId = (Long) iterator.next();
            result =
                result
                    .concat(String.valueOf(connectionId))
                    .concat(" ");
        }

        return result;
    }

    /**
     * Null or empty input returns null here, whereas parseIds returns an empty list.
     */
    public static ArrayList parseConnections(final String connectionIds) {
        if (TextUtils.isEmpty(connectionIds)) {
            return null;
        }

        HostRepository hostRepository = ServiceContainer.getInstance().getSyncRepository();

        // Java's split drops trailing empty strings, so "3 7 " gives ["3", "7"]. Two spaces in a
        // row would leave an empty piece, and Long.parseLong throws NumberFormatException on it.
        String[] ids =
            connectionIds.split(" ");

        ArrayList connections = new ArrayList();
        String[] idArray = ids;
        int idCount = idArray.length;

        for (int i = 0; i < idCount; ++i) {
            String id = idArray[i];
            long connectionId = Long.parseLong(id);
            BaseConnection connection =
                hostRepository.getConnectionById(connectionId);

            // Ids that have no matching connection are skipped, so the result can be shorter than
            // the id string.
            if (connection == null) {
                continue;
            }

            // The group configuration is merged in before the port is checked, so the check below
            // sees the merged values.
            TerminalConnectionManager.mergeGroupConfig(connection);

            if (connection.getSshProperties() != null) {
                Integer currentPort =
                    connection.getSshProperties().getPort();

                // A missing port and a port of 0 are both set to 22. This is the same default that
                // formatHostAddress leaves out of labels.
                if (currentPort == null) {
                    connection.getSshProperties().setPort(Integer.valueOf(22));
                } else {
                    int portValue = currentPort.intValue();
                    if (portValue == 0) {
                        connection.getSshProperties().setPort(22);
                    }
                }
            }

            connections.add(connection);
        }

        return connections;
    }

    /**
     * Null or empty input gives a new empty list. Every piece must parse as a long, or
     * Long.valueOf throws NumberFormatException.
     */
    public static ArrayList parseIds(final String ids) {
        if (ids == null || ids.length() == 0) {
            return new ArrayList();
        }

        String[] stringIds =
            ids.split(" ");

        ArrayList result = new ArrayList();
        String[] idArray = stringIds;
        int idCount = idArray.length;

        for (int i = 0; i < idCount; ++i) {
            String id = idArray[i];
            result.add(Long.valueOf(id));
        }

        return result;
    }
}
