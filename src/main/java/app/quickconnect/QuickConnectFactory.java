/*
 * Builds the quick-connect screen with its background turned off and wires its session callback.
 * When a session starts, the caller's dismiss listener runs first. After a 500 ms delay on a
 * Handler, a Terminal SessionConnectedEvent is posted to the shared state holder, carrying the
 * connection, the session looked up by id, and the id. The onConnect callback does nothing.
 */
package app.quickconnect;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.models.connections.Connection;

import app.screens.Screen;

import sessionevents.SessionConnectedEvent;

import app.hostmenu.SharedStateHolder;

import callbacks.QuickConnectCallbacks;

import r7.SessionType;

public class QuickConnectFactory {
    public Screen newQuickConnect(final QuickConnectCallbacks callbacks) {
        QuickConnectFragment fragment = new QuickConnectFragment();
        Bundle args = new Bundle();
        args.putBoolean("without_bg", true);
        fragment.setArguments(args);
        fragment.setListener(new QuickConnectFragment.QuickConnectListener() {
            @Override
            public void onSessionStarted(final int sessionId, final Connection connection) {
                View.OnClickListener listener = callbacks.getDismissListener();
                if (listener != null) {
                    // The listener is passed null as its view, so it must not rely on which view
                    // was clicked.
                    listener.onClick(null);
                }

                // Give the dismiss a moment before opening the terminal session
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The terminal session is fetched from SessionManager when the runnable
                        // runs, 500 ms after the start, not at the moment the session started.
                        SharedStateHolder.getInstance()
                                .post(new SessionConnectedEvent(
                                        SessionType.Terminal,
                                        connection,
                                        SessionManager.getInstance().getTerminalSession(sessionId),
                                        sessionId));
                    }
                }, 500);
            }

            @Override
            public void onConnect(Connection connection) {
            }
        });
        return fragment;
    }
}
