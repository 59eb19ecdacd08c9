package com.server.auditor.ssh.client.widget

import common.BottomSheetsHost

/**
 * A list screen with a vault filter that moves and copies its entries between vaults: it closes
 * its sheets when the drawer switches screens and hears the credentials mode picked for a move.
 */
interface VaultFilterListener : BottomSheetsHost, CredentialsKindListener
