package com.server.auditor.ssh.client.navigation.sshkey

import app.quaviria.ContainerItem

/** A row of the key editor's "attached to" list: a host or group row. */
typealias DisplayModel = ContainerItem
