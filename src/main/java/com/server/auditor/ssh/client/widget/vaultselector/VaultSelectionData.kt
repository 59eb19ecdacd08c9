package com.server.auditor.ssh.client.widget.vaultselector

import app.db.lastconnection.VaultEntity

/** A vault the VaultSelectorView can show. */
typealias VaultSelectionData = VaultEntity
