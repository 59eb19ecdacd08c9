/*
 * Fills the SSH key editor from edit data: a certificate import only updates the public key, while
 * a stored key is validated, copied into presenter state, parsed through Keygen to fill a missing
 * public key, and pushed to the view. The collected state then goes to keyUseCase to build a key
 * model, so every field must be set before that call.
 */
package com.server.auditor.ssh.client.presenters.sshkey

import com.valmenex.termius.libtermius.Keygen
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import keytypes.KeyType
import app.vault.ui.VaultRepositoryHolder

internal suspend fun EditSshKeyPresenter.loadKeyData(editKeyData: EditKeyData) {
    val currentSshKeyDBModel = editKeyData.sshKeyDBModel
    if (editKeyData.action == "import_certificate_action") {
        onPublicKeyChanged(editKeyData.certificate)
        return
    }
    if (currentSshKeyDBModel == null) return
    // Returns before any state is set, so the presenter keeps its earlier values.
    if (!validatePrivateKey(currentSshKeyDBModel.privateKey.orEmpty())) {
        viewState.showPrivateKeyNotAttachedError()
        return
    }

    // New entities use the default vault, existing ones the first non-member key id.
    encryptedWithId = if (isNewEntity) defaultVaultId else VaultRepositoryHolder.getFirstNonMemberKeyId()
    vaultId = encryptedWithId

    privateKey = currentSshKeyDBModel.privateKey.orEmpty()
    publicKey = currentSshKeyDBModel.publicKey.orEmpty()
    passphrase = currentSshKeyDBModel.passphrase.orEmpty()
    keyFormat = currentSshKeyDBModel.keyType.orEmpty()
    updatePassphraseState(privateKey, passphrase)
    // PuTTY keys are converted using their own encrypted flag; other keys go through
    // resetPrivateKeyPassword with null as the third argument.
    val key = if (Keygen.checkPrivateKeyIsPuttyKey(privateKey)) {
        Keygen.generateSshKeyFromPuttyKey(
            privateKey,
            passphrase,
            Keygen.checkPuttyKeyIsEncrypted(privateKey),
        )
    } else {
        Keygen.resetPrivateKeyPassword(
            privateKey,
            passphrase,
            null,
        )
    }
    // A key read from a file carries no public key: it is read from the private key (none while
    // an encrypted key's passphrase is unknown).
    if (publicKey.isEmpty()) {
        publicKey = key?.publicKey ?: ""
    }
    // Overwrites the raw keyType stored above with the format resolved from the type and private
    // key.
    keyFormat = resolveKeyFormat(currentSshKeyDBModel.keyType, currentSshKeyDBModel.privateKey)
    viewState.setKeyType(keyFormat)
    val resolvedKeyType = keyTypeMapper.keyTypeFromName(currentSshKeyDBModel.keyType.orEmpty())
    viewState.updateEditorTitle(resolvedKeyType)
    // Keys of these types cannot be edited
    if (
        resolvedKeyType == KeyType.FIDO2_RSA_withFingerprint ||
        resolvedKeyType == KeyType.FidoKeyType
    ) {
        isKeyEditable = false
    }
    viewState.setPrivateKey(privateKey)
    viewState.setSshKeyPanelVisible(privateKey.isNotEmpty())
    viewState.setPublicKeyVisible(privateKey.isNotEmpty())
    val defaultKeyName = getDefaultKeyName()
    label = if (currentSshKeyDBModel.label.isBlank()) {
        defaultKeyName
    } else {
        currentSshKeyDBModel.label
    }
    viewState.setKeyName(label)
    viewState.setKeyNamePlaceholder(defaultKeyName)
    viewState.setPublicKey(publicKey)
    // Shown only for an editable key with no certificate under local encryption.
    viewState.setAddCertificateButtonVisible(
        isKeyEditable &&
            certificate.isEmpty() &&
            isLocalEncryption,
    )
    // Builds a model with id 0 from the state gathered above, then applyKeyModel and
    // refreshKeyState run in that order.
    val model = keyUseCase.createKey(
        0,
        getDisplayLabel(),
        privateKey,
        keyFormat,
        publicKey,
        passphrase,
        certificate,
        privateKeySource,
        certificateSource,
        vaultId,
    )
    applyKeyModel(model)
    refreshKeyState()
}
