package com.server.auditor.ssh.client.widget;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.R;

/**
 * One look for the pull-to-refresh spinner of the list screens.
 */
public final class SwipeRefreshHelper {

    private SwipeRefreshHelper() {
    }

    public static void applyStyle(SwipeRefreshLayout layout) {
        layout.setColorSchemeResources(R.color.fab_container_tint);
    }
}
