package com.server.auditor.ssh.client.widget

/** Told how credentials go along with a move (see [VaultMoveBottomSheet]). */
typealias VaultMoveBottomSheetListener = CredentialsKindListener
