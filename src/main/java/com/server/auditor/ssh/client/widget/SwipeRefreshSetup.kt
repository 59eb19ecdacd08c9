package com.server.auditor.ssh.client.widget

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.server.auditor.ssh.client.R

/** Gives a list's pull-to-refresh the app's accent colour. */
fun SwipeRefreshLayout.setup() {
    setColorSchemeColors(ContextCompat.getColor(context, R.color.palette_blue))
}
