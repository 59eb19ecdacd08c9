package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R

/** The screen the vault, sharing and sync flows are routed through; callers start it with their intent. */
class NavigationRouterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Backup and sync (the drawer's no-account header, the account screen's "Back up and sync devices"):
        // its promo, secure sync set-up and secure vault pages.
        if (intent.action == "backupAndSyncFlow" || intent.action == "backUpAndSyncDevicesScreen") {
            setContentView(R.layout.navigation_router_activity)
            val host = supportFragmentManager.findFragmentById(R.id.main_navigation_container) as NavHostFragment
            if (savedInstanceState == null) host.navController.setGraph(R.navigation.backup_and_sync_flow)
        }
    }
}
