/*
 * Shows a parsed key's type in the editor: the format comes from the stored model, the title from
 * the key's own type code, and null keys are ignored.
 */
package com.server.auditor.ssh.client.presenters.sshkey

import com.valmenex.termius.libtermius.SshKey

internal fun EditSshKeyPresenter.updateView(newKey: SshKey?) {
    if (newKey == null) return

    val dbModel = editKeyData.sshKeyDBModel
    val detectedFormat = resolveKeyFormat(dbModel?.keyType, dbModel?.privateKey.orEmpty())
    keyFormat = detectedFormat

    viewState.run {
        setKeyType(keyFormat)
        updateEditorTitle(keyTypeMapper.keyTypeFromCode(newKey.type))
    }
}
