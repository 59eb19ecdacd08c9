package com.server.auditor.ssh.client.ssh.terminal;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.ScrollableViewPager;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.greenrobot.eventbus.Subscribe;

import app.hostmenu.SharedStateHolder;
import sessionevents.SessionsListChangedEvent;

/**
 * The terminal screen: one page per live terminal session, opened on the session whose id comes in
 * EXTRA_SESSION_ID; it closes at once when there is no such session, and when the last one ends.
 */
public class TerminalActivity extends AppCompatActivity {

    public static final String EXTRA_SESSION_ID = "session_id";

    private TerminalFragmentPagerAdapter pagerAdapter;
    private ScrollableViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int sessionId = getIntent().getIntExtra(EXTRA_SESSION_ID, -1);
        if (SessionManager.getInstance().getTerminalSession(sessionId) == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_terminal);
        pager = findViewById(R.id.terminal_view_pager);
        pagerAdapter = new TerminalFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        showSession(sessionId);
        SharedStateHolder.getInstance().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (pagerAdapter != null) {
            pagerAdapter.refresh();
            showSession(intent.getIntExtra(EXTRA_SESSION_ID, -1));
        }
    }

    private void showSession(int sessionId) {
        int position = pagerAdapter.getPosition(sessionId);
        if (position >= 0) {
            pager.setCurrentItem(position, false);
        }
    }

    @Subscribe
    public void onSessionsListChanged(SessionsListChangedEvent event) {
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            pagerAdapter.refresh();
            if (pagerAdapter.getCount() == 0) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (pagerAdapter != null) {
            SharedStateHolder.getInstance().unregister(this);
        }
        super.onDestroy();
    }
}
