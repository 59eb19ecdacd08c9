package com.server.auditor.ssh.client.navigation

import androidx.appcompat.app.AppCompatActivity

/** The screen the vault, sharing and sync flows are routed through; callers start it with their intent. */
class NavigationRouterActivity : AppCompatActivity()
