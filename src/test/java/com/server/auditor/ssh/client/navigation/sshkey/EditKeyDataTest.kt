/*
 * Checks that EditKeyData survives a Parcel round trip. A key model with every field set,
 * including idInDatabase and encryptedWith, is written together with action, certificate and id,
 * then read back through CREATOR. All values are compared as one list, so any field that
 * writeToParcel or the creator drops fails the assertion.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import android.os.Parcel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditKeyDataTest {

    @Test
    fun importedKeyReachesTheEditorWhole() {
        val key = SshKeyDBModel("work", "secret", "PRIVATE", "ssh-ed25519 AAAA", "ed25519", null, "2026-01-02")
        key.idInDatabase = 12L
        key.encryptedWith = 5L
        val parcel = Parcel.obtain()
        EditKeyData(key, "import_key_action", "cert", 12).writeToParcel(parcel, 0)
        // The read must start where the write began; without rewinding to position zero,
        // createFromParcel would start reading at the end of the written data.
        parcel.setDataPosition(0)

        val read = EditKeyData.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        val model = read.sshKeyDBModel!!
        assertEquals(listOf("import_key_action", "cert", 12), listOf(read.action, read.certificate, read.id))
        assertEquals(
            listOf("work", "secret", "PRIVATE", "ssh-ed25519 AAAA", "ed25519", null, "2026-01-02", 12L, 5L),
            listOf(model.label, model.passphrase, model.privateKey, model.publicKey, model.keyType,
                model.biometricAlias, model.dateTime, model.idInDatabase, model.encryptedWith)
        )
    }
}
