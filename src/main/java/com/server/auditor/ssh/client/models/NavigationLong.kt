package com.server.auditor.ssh.client.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An optional id (host, vault) carried in navigation arguments and intent extras. */
@Parcelize
data class NavigationLong(val value: Long?) : Parcelable
