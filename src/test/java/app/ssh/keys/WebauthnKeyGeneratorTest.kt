/*
 * Feeds WebauthnKeyGenerator a hand-built CBOR attestation holding a freshly generated P-256
 * public point. It checks the resulting key's public line and type, and uses Keygen to confirm
 * that the private key is encrypted and reads back as the same type. It also checks that a
 * one-byte attestation yields null.
 */
package app.ssh.keys

import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.SKKeyInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.interfaces.ECPublicKey

@RunWith(RobolectricTestRunner::class)
class WebauthnKeyGeneratorTest {

    /**
     * Fixes each coordinate at 32 bytes. A 33-byte toByteArray() result with a leading sign byte
     * loses that byte through takeLast(32), while a 31-byte value gets one zero byte in front.
     */
    private fun coordinate(value: BigInteger): ByteArray =
        value.toByteArray().takeLast(32).toByteArray().let { ByteArray(32 - it.size) + it }

    /** A registration attestation {"authData": ...} holding a P-256 credential (COSE EC2, ES256). */
    private fun attestation(): ByteArray {
        val point = (KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair().public as ECPublicKey).w
        val cose = byteArrayOf(0xa5.toByte(), 0x01, 0x02, 0x03, 0x26, 0x20, 0x01, 0x21, 0x58, 32) +
            coordinate(point.affineX) + byteArrayOf(0x22, 0x58, 32) + coordinate(point.affineY)
        val credentialId = ByteArray(16) { it.toByte() }
        // The bytes 0 and 16 give the big-endian length of the 16-byte credential id that follows.
        // The key bytes come last.
        val authData = ByteArray(32) + byteArrayOf(0x41) + ByteArray(4) + ByteArray(16) + byteArrayOf(0, 16) + credentialId + cose
        return ByteArrayOutputStream().apply {
            write(0xa1); write(0x68); write("authData".toByteArray())
            // The length is written as two bytes, high then low. With the 148 bytes built here (71
            // before the key plus a 77-byte key), that gives 0 and 148.
            write(0x59); write(authData.size shr 8); write(authData.size and 0xff); write(authData)
        }.toByteArray()
    }

    @Test
    fun registrationBecomesAnEncryptedSecurityKey() {
        val key = WebauthnKeyGenerator().generateKey("passphrase", SKKeyInfo("ssh:", 1), attestation())!!

        assertTrue(key.publicKey.startsWith("sk-ecdsa-sha2-nistp256@openssh.com AAAA"))
        // The same type number must also come back when Keygen reads it from the private key.
        assertEquals(4, key.type)
        assertTrue(Keygen.checkPrivateKeyEncrypted(key.privateKey))
        assertEquals(4, Keygen.getKeyTypeFromPrivateKey(key.privateKey))
    }

    @Test
    fun attestationWithoutACredentialGivesNoKey() {
        assertNull(WebauthnKeyGenerator().generateKey("passphrase", SKKeyInfo("ssh:", 1), byteArrayOf(0xa0.toByte())))
    }
}
