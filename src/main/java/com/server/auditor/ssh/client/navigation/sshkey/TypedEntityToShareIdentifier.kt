package com.server.auditor.ssh.client.navigation.sshkey

import com.server.auditor.ssh.client.models.TypedEntityIdentifier

/** A stored entity handed to the team vault set-up to share: its local id and model class. */
typealias TypedEntityToShareIdentifier = TypedEntityIdentifier
