package com.server.auditor.ssh.client.presenters.sshkey

import com.valmenex.termius.libtermius.SshKey
import com.server.auditor.ssh.client.contracts.sshkey.SshKeyView

/**
 * A null key leaves format, type and fingerprint on screen unchanged.
 */
internal fun EditSshKeyPresenter.updateView(newKey: SshKey?) {
    if (newKey == null) return

    val dbModel = editKeyData.sshKeyDBModel
    // Format comes from the stored model, not from newKey; a missing model resolves from an empty
    // private key.
    val detectedFormat = resolveKeyTypeOf(dbModel?.keyType, dbModel?.privateKey.orEmpty())
    keyFormat = detectedFormat

    (viewState as SshKeyView).run {
        showKeyFormat(keyFormat)
        showKeyType(keyTypeMapper.keyTypeFromCode(newKey.type))
        showFingerprint(newKey.fingerprint)
    }
}
