/*
 * Opens the chain host graph for a host's jump-host chain without going through the host editor.
 * It reads the intent extras, looks up each chaining host id in the sync repository and builds
 * ChainHostEditorArgs from them. Those arguments become the start arguments of a NavHostFragment
 * that is placed in a plain frame.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.NavigationLong
import com.server.auditor.ssh.client.navigation.chainhosts.ChainHostEditorArgs

/**
 * The screen that edits an entity of a host's settings (the host chain) outside the host editor,
 * started with EntityEditorArgs. It hosts the chain host graph (chain editor, host selection).
 */
class EntityEditor : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The frame gets a fixed id so that the fragment transaction below can target it.
        setContentView(FrameLayout(this).apply { id = android.R.id.content + 1 })
        // After a recreation the fragment manager brings back the NavHostFragment, so building it
        // again is skipped.
        if (savedInstanceState != null) return
        val extras = intent.extras ?: Bundle()
        // Ids the repository cannot resolve are dropped by mapNotNull, so [5, 9] with 9 unknown
        // gives a chain of one host. A missing array leaves hosts null, which passes no chain at
        // all.
        val hosts = extras.getLongArray("chainingHostIds")?.toList()
            ?.mapNotNull { ServiceContainer.getInstance().syncRepository.getHostById(it) }
        // A missing "hostId" becomes -1L.
        val args = ChainHostEditorArgs(
            extras.getString("destinationName"),
            hosts?.let { ChainingHost(-1L, it) },
            extras.getString("entityType"),
            if (extras.containsKey("hostId")) extras.getLong("hostId") else -1L,
            NavigationLong(null),
        )
        // commitNow adds the host before onCreate returns.
        val navHost = NavHostFragment.create(R.navigation.chain_host_flow, args.toBundle())
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content + 1, navHost)
            .setPrimaryNavigationFragment(navHost)
            .commitNow()
    }
}
