package com.server.auditor.ssh.client.models

import app.quaviria.ContainerItem

/** One row of the host selection: a group, a host or a section title. */
data class HostModel(val item: ContainerItem)
