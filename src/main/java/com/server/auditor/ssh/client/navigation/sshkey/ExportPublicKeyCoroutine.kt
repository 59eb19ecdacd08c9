package com.server.auditor.ssh.client.navigation.sshkey

import android.content.Intent

internal suspend fun SshKeyEditorScreen.exportPublicKeyCoroutine(name: String) {
    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    intent.setTypeAndNormalize("text/plain")
    intent.putExtra(Intent.EXTRA_TITLE, "$name.pub")
    // Nothing is launched when chooseFileForSaveLauncher is null; the chosen location comes back through
    // that launcher, not here.
    chooseFileForSaveLauncher?.launch(intent)
}
