// Stand-in for the terminal library's connection notifications: one notification per live terminal
// session (its alias or address and the remote OS), posted through Android's NotificationManager.
package com.valmenex.termius.libtermius.wrappers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.server.auditor.ssh.client.models.ActiveConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ConnectionNotificationHelper {
    static final String CHANNEL_ID = "terminal_connections";

    private final Context context;
    private final Set<Integer> shownSessionIds = new HashSet<>();

    ConnectionNotificationHelper(Context context) {
        this.context = context;
    }

    private NotificationManager manager() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Connections",
                NotificationManager.IMPORTANCE_LOW));
        return manager;
    }

    /** Shows, or refreshes, the notification of the session's connection. */
    public synchronized void updateConnectionNotification(ActiveConnection connection, int sessionId, String osType) {
        String title = TextUtils.isEmpty(connection.getAlias()) ? connection.getHost() : connection.getAlias();
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload_done)
                .setContentTitle(title)
                .setContentText(osType)
                .setOngoing(true)
                .build();
        manager().notify(sessionId, notification);
        shownSessionIds.add(sessionId);
    }

    public synchronized void removeConnectionNotification(ActiveConnection connection, int sessionId) {
        manager().cancel(sessionId);
        shownSessionIds.remove(sessionId);
    }

    /** Removes the notifications of sessions that are not among the live ones. */
    synchronized void retain(Collection<Integer> liveSessionIds) {
        List<Integer> gone = new ArrayList<>(shownSessionIds);
        gone.removeAll(liveSessionIds);
        for (Integer id : gone) {
            manager().cancel(id);
            shownSessionIds.remove(id);
        }
    }
}
