/*
 * Round-trips data through the crypto wrappers using X25519 key pairs from BouncyCastle. Each
 * wrapper returns null when an operation fails and then reports a nonzero lastError.
 * getLastErrorAndDispose reads that error and also releases the wrapper. The tests cover direct
 * peer encryption, owner-to-member sharing of a vault key, password-derived keys, and raw keys.
 */
package app.crypto

import com.valmenex.termius.libtermius.crypto.KeyPair
import org.bouncycastle.math.ec.rfc7748.X25519
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.security.SecureRandom

class CryptoRoundTripTest {

    private val random = SecureRandom()
    private val message = "vault secret".toByteArray()

    private fun newPair(): KeyPair {
        // The 32-byte private key is random, and the public key is derived from it.
        val private = ByteArray(32).also { X25519.generatePrivateKey(random, it) }
        val public = ByteArray(32).also { X25519.generatePublicKey(private, 0, it, 0) }
        // KeyPair takes the public key first and the private key second.
        return KeyPair(public, private)
    }

    @Test
    fun keyPairEncryptsForThePeerAndRejectsOtherKeys() {
        val alice = newPair()
        val bob = newPair()
        // Each side pairs the peer's public key with its own private key. X25519 gives both
        // directions the same shared secret, so the receiver can decrypt.
        val sender = KeyPairCrypto.Factory().createFromKeys(bob.publicKey, alice.privateKey)
        val cipher = sender.encrypt(message)
        assertEquals(0, sender.getLastErrorAndDispose())

        val receiver = KeyPairCrypto.Factory().createFromKeys(alice.publicKey, bob.privateKey)
        assertArrayEquals(message, receiver.decrypt(cipher))
        assertEquals(0, receiver.lastError)

        // A pair unrelated to either party cannot decrypt the message.
        val stranger = KeyPairCrypto.Factory().create(newPair())
        assertNull(stranger.decrypt(cipher))
        assertNotEquals(0, stranger.getLastErrorAndDispose())

        // After dispose, the same receiver can no longer decrypt, and it reports an error.
        receiver.dispose()
        assertNull(receiver.decrypt(cipher))
        assertNotEquals(0, receiver.lastError)
    }

    @Test
    fun ownerSharesKeyWithMember() {
        val owner = newPair()
        val member = newPair()
        val sharedKey = ByteArray(32).also { random.nextBytes(it) }
        // The random 32-byte shared key is encrypted using the owner's own key pair.
        val ownerEncryptedKey = KeyPairCrypto.Factory().create(owner).encrypt(sharedKey)

        val ownerCrypto = OwnerCrypto.Factory().create(owner.publicKey, owner.privateKey, ownerEncryptedKey)
        // The owner unwraps the shared key and produces a member key for the member's public key.
        val memberKey = ownerCrypto.exchangeSecret(member.publicKey)
        assertEquals(0, ownerCrypto.getLastErrorAndDispose())

        val memberCrypto = MemberCrypto.Factory().createFromKeys(owner.publicKey, member.privateKey, memberKey)
        val cipher = memberCrypto.encrypt(message)
        assertEquals(0, memberCrypto.lastError)
        // the same shared key opens it as a plain encryption key
        assertArrayEquals(message, EncryptionKeyCrypto.Factory().create(sharedKey).decrypt(cipher))

        // Using the member's pair as owner cannot unwrap a key that was encrypted with the owner's
        // pair.
        val otherOwner = OwnerCrypto.Factory().create(member.publicKey, member.privateKey, ownerEncryptedKey)
        assertNull(otherOwner.exchangeSecret(member.publicKey))
        assertNotEquals(0, otherOwner.getLastErrorAndDispose())

        // Without a private key, the member wrapper cannot encrypt.
        val noPrivateKey = MemberCrypto(owner.publicKey, null, memberKey)
        assertNull(noPrivateKey.encrypt(message))
        assertNotEquals(0, noPrivateKey.getLastErrorAndDispose())
    }

    @Test
    fun passwordAndEncryptionKeyRoundTrips() {
        val salt = ByteArray(16).also { random.nextBytes(it) }
        // The key comes from the password together with a random 16-byte salt.
        val crypto = PasswordCrypto.Factory().create("correct horse".toByteArray(), salt)
        val cipher = crypto.encrypt(message)
        // A new wrapper with the same password and salt decrypts the message, so the same inputs
        // give the same key.
        assertArrayEquals(message, PasswordCrypto("correct horse".toByteArray(), salt).decrypt(cipher))

        val wrong = PasswordCrypto("wrong horse".toByteArray(), salt)
        assertNull(wrong.decrypt(cipher))
        assertNotEquals(0, wrong.lastError)

        // A 5-byte key is rejected, so decrypt returns null and the wrapper reports an error.
        val shortKey = EncryptionKeyCrypto(ByteArray(5))
        assertNull(shortKey.decrypt(cipher))
        assertNotEquals(0, shortKey.lastError)
    }
}
