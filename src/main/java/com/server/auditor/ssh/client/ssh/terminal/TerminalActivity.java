/*
 * Keeps a ViewPager of terminal session pages in step with SessionManager. onCreate checks that
 * the requested session exists before building anything, moves the pager to its page and then
 * registers for session-list events through SharedStateHolder. A page change, a new intent and
 * each session-list event all end in refreshTabs, which redraws the tab indicators and applies the
 * colour scheme of the session on the shown page. pagerAdapter also marks that setup ran:
 * onNewIntent and onDestroy test it, because an early finish leaves it null.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.widget.ScrollableViewPager;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.greenrobot.eventbus.Subscribe;

import app.hostmenu.SharedStateHolder;
import app.terminal2.TerminalColorScheme;
import app.terminal2.TerminalThemeManager;
import app.terminalsession.TerminalSession;
import sessionevents.SessionsListChangedEvent;
import terminal.tabs.TerminalTabMenu;

/**
 * The terminal screen: one page per live terminal session, opened on the session whose id comes in
 * EXTRA_SESSION_ID, under a tab strip (TerminalTabMenu) whose + opens Quick Connect on the main
 * screen; it closes at once when there is no such session, and when the last one ends.
 */
public class TerminalActivity extends AppCompatActivity {

    public static final String EXTRA_SESSION_ID = "session_id";

    private TerminalFragmentPagerAdapter pagerAdapter;
    private ScrollableViewPager pager;
    private TerminalTabMenu tabMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as -1; finishing before setContentView leaves pagerAdapter null,
        // which later callbacks check.
        int sessionId = getIntent().getIntExtra(EXTRA_SESSION_ID, -1);
        if (SessionManager.getInstance().getTerminalSession(sessionId) == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_terminal);
        pager = findViewById(R.id.terminal_view_pager);
        pagerAdapter = new TerminalFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabMenu = new TerminalTabMenu((ViewGroup) findViewById(R.id.terminal_root), pagerAdapter,
                TerminalThemeManager.getInstance(this));
        tabMenu.attachScrollablePager(pager);
        tabMenu.setAddClickListener(v -> startActivity(new Intent(this, SshNavigationDrawerActivity.class)
                .setAction("action_open_quick_connect")));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshTabs();
            }
        });
        showSession(sessionId);
        refreshTabs();
        // Registered last, so session events arrive only once the pager and tabs exist.
        SharedStateHolder.getInstance().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent; the adapter is refreshed first
        // so a newly opened session already has a page to select.
        setIntent(intent);
        if (pagerAdapter != null) {
            pagerAdapter.refresh();
            showSession(intent.getIntExtra(EXTRA_SESSION_ID, -1));
            refreshTabs();
        }
    }

    private void showSession(int sessionId) {
        // A negative position means no page for that id, and the pager stays where it is.
        int position = pagerAdapter.getPosition(sessionId);
        if (position >= 0) {
            pager.setCurrentItem(position, false);
        }
    }

    /** Redraws the tab indicators, the selected one in its session's colour scheme. */
    private void refreshTabs() {
        tabMenu.refreshTabIndicators();
        int position = pager.getCurrentItem();
        TerminalSessionFragment fragment = pagerAdapter.getSessionFragment(position);
        TerminalSession session = fragment == null ? null
                : SessionManager.getInstance().getTerminalSession(fragment.getSessionId());
        // With no fragment at the position or no session behind it there is no scheme, and the tab
        // colours stay unchanged.
        TerminalColorScheme scheme = session == null ? null : session.getEmulator().getColorScheme();
        if (scheme != null) {
            tabMenu.refreshColorScheme(scheme);
        }
    }

    @Subscribe
    public void onSessionsListChanged(SessionsListChangedEvent event) {
        // Events may come off the main thread, so handling is posted to it and skipped once the
        // activity is finishing or destroyed.
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            pagerAdapter.refresh();
            // Closes the screen when the last session's page is gone.
            if (pagerAdapter.getCount() == 0) {
                finish();
            } else {
                refreshTabs();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when setup ran, since registration happens only after pagerAdapter is
        // created.
        if (pagerAdapter != null) {
            SharedStateHolder.getInstance().unregister(this);
        }
        super.onDestroy();
    }
}
