package com.server.auditor.ssh.client.models

/** The entities handed to the team vault set-up: stored rows named by id and model class. */
typealias TypedEntityToShareIdentifiers = TypedEntityIdentifier
