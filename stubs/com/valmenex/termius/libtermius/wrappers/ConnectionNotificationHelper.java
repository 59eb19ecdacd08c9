// Stand-in for the terminal library's connection notifications: one notification per live terminal
// session (its alias or address and its ssh://user@host:port), posted through Android's NotificationManager;
// a tap opens the session and its Close action ends it (the main screen's "action_on_click").
package com.valmenex.termius.libtermius.wrappers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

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
        String address = connection.getUri() == null ? connection.getHost() : connection.getUri().toString();
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload_done)
                .setContentTitle(title)
                .setContentText(address)
                .setOngoing(true)
                .setContentIntent(mainScreen(sessionId * 2, "active_connection_item", sessionId))
                .addAction(new Notification.Action.Builder(null, "Close",
                        mainScreen(sessionId * 2 + 1, "connection_close_item", sessionId)).build())
                .build();
        manager().notify(sessionId, notification);
        shownSessionIds.add(sessionId);
    }

    /** The main screen, told to open or close the session ("action_on_click" with the extra). */
    private PendingIntent mainScreen(int requestCode, String extra, int sessionId) {
        Intent intent = new Intent(context, SshNavigationDrawerActivity.class).setAction("action_on_click")
                .putExtra(extra, sessionId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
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
