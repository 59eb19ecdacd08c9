package com.server.auditor.ssh.client.vaults.conflicts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One entity in conflict, as the conflicts screen receives it: its local id and model class. */
@Parcelize
data class ConflictsArgData(val entityId: Long, val entityType: Class<*>) : Parcelable
