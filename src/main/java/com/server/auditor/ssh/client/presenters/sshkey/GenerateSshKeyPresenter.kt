package com.server.auditor.ssh.client.presenters.sshkey

import app.ssh.keys.SshKeyCreator
import com.server.auditor.ssh.client.contracts.sshkey.GenerateSshKeyView
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import keytypes.KeyType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope
import java.util.UUID

/**
 * Generates an SSH key from the chosen type, size, passphrase and label, saves it (in the vault
 * the screen was opened for) and opens it in the key editor; opened from the key picker, it closes
 * instead, and the picker lists the new key. Rounds apply to Ed25519 keys only.
 */
class GenerateSshKeyPresenter(
    private val isFromKeyPicker: Boolean,
    private val encryptedWith: Long?,
) : MvpPresenter<GenerateSshKeyView>() {

    private val funnelId = UUID.randomUUID().toString()
    private var keyType: KeyType = KeyType.Ed25519KeyType
    private var keySize: Int? = null
    private var passphrase = ""
    private var rounds = DEFAULT_ROUNDS
    private var keyTitle = ""
    private var forgetPassphrase = false
    private var isGenerating = false

    override fun onFirstViewAttach() {
        viewState.setupViews()
        viewState.setActionsEnabled(false)
        setKeyType(KeyType.Ed25519KeyType)
    }

    fun setKeyType(type: KeyType) {
        keyType = type
        keySize = null
        viewState.setRoundsVisible(type == KeyType.Ed25519KeyType)
        viewState.showKeySizes(keySizes(type))
    }

    fun setKeySize(size: Int?) {
        keySize = size
    }

    /** Forgetting the passphrase only means something once there is one. */
    fun setPassphrase(text: String) {
        passphrase = text
        viewState.setActionsEnabled(text.isNotEmpty())
    }

    /** Text that is no positive number keeps the default rounds. */
    fun setRounds(text: String) {
        rounds = text.toIntOrNull()?.takeIf { it > 0 } ?: DEFAULT_ROUNDS
    }

    fun setKeyTitle(title: String) {
        keyTitle = title
    }

    fun onCheckToggled(isChecked: Boolean) {
        forgetPassphrase = isChecked
    }

    fun onPassphraseToggled(isShown: Boolean) {
        viewState.setPassphraseShown(isShown)
    }

    fun onBackClicked() {
        viewState.finishScreen()
    }

    fun onSaveClicked() = onGenerateClicked()

    fun onGenerateClicked() {
        // A second tap while a key is being made is ignored.
        if (isGenerating) return
        isGenerating = true
        viewState.showProgress()
        presenterScope.launch {
            val label = keyTitle.ifBlank { keyType.name }
            val model = withContext(Dispatchers.IO) {
                SshKeyCreator(label, passphrase, keySize ?: keySizes(keyType).last(), keyType, rounds,
                        !forgetPassphrase).generateSshKey(encryptedWith)
            }
            viewState.hideProgress()
            isGenerating = false
            when {
                model == null -> Unit
                isFromKeyPicker -> viewState.finishScreen()
                else -> viewState.navigateToEditKey(
                    EditKeyData(model, "edit_key_action", "", model.idInDatabase.toInt()), funnelId
                )
            }
        }
    }

    private fun keySizes(type: KeyType): Array<Int?> = when (type) {
        KeyType.RsaKeyType -> arrayOf(2048, 3072, 4096)
        KeyType.EcdsaKeyType -> arrayOf(256, 384, 521)
        KeyType.DsaKeyType -> arrayOf(1024)
        else -> arrayOf(256)
    }

    private companion object {
        const val DEFAULT_ROUNDS = 16
    }
}
