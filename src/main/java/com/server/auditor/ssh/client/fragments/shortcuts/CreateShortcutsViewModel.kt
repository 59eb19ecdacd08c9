package com.server.auditor.ssh.client.fragments.shortcuts

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Shared by an activity's fragments: set to true when a new shortcut group has been stored. */
class CreateShortcutsViewModel : ViewModel() {
    val shortcutsCreate = MutableLiveData<Boolean>()
}
