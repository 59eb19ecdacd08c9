package com.server.auditor.ssh.client.ssh.terminal;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valmenex.termius.libtermius.wrappers.SessionManager;

import app.terminalsession.TerminalSession;

/**
 * The terminal screen of one live terminal session, whose id comes in EXTRA_SESSION_ID: it shows
 * what the session has shown so far, and closes at once when there is no such session.
 */
public class TerminalActivity extends AppCompatActivity {

    public static final String EXTRA_SESSION_ID = "session_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TerminalSession session = SessionManager.getInstance()
                .getTerminalSession(getIntent().getIntExtra(EXTRA_SESSION_ID, -1));
        if (session == null) {
            finish();
            return;
        }
        TextView screen = new TextView(this);
        screen.setText(session.getEmulator().getText());
        setContentView(screen);
    }
}
