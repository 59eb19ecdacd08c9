package app.sync.keys

import android.util.Base64
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.security.MessageDigest

/**
 * Conversions of secrets between chars, UTF-8 bytes and text (hex digests, Base64). The char and
 * byte conversions don't go through String, so the caller can wipe every copy.
 */
object BytesToTextUtil {

    private val HEX = "0123456789abcdef".toCharArray()

    @JvmStatic
    fun toBytes(text: String): ByteArray = text.toByteArray(Charsets.UTF_8)

    @JvmStatic
    fun toBytes(chars: CharArray): ByteArray {
        val buffer = Charsets.UTF_8.encode(CharBuffer.wrap(chars))
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        wipe(buffer)
        return bytes
    }

    @JvmStatic
    fun toChars(bytes: ByteArray): CharArray {
        val buffer = Charsets.UTF_8.decode(ByteBuffer.wrap(bytes))
        val chars = CharArray(buffer.remaining())
        buffer.get(chars)
        if (buffer.hasArray()) buffer.array().fill('\u0000')
        return chars
    }

    @JvmStatic
    fun charsToBytes(chars: CharArray): ByteArray = toBytes(chars)

    @JvmStatic
    fun bytesToChars(bytes: ByteArray): CharArray = toChars(bytes)

    @JvmStatic
    fun encode(chars: CharArray): ByteArray = toBytes(chars)

    @JvmStatic
    fun decode(bytes: ByteArray): CharArray = toChars(bytes)

    /** The password's SHA-256 as hex text, the form the server takes passwords in; null for none. */
    @JvmStatic
    fun encode(password: ByteArray?): String? = password?.let { hexToSha256(it) }

    /** The bytes as lowercase hex text. */
    @JvmStatic
    fun toText(bytes: ByteArray): String? {
        val text = CharArray(bytes.size * 2)
        bytes.forEachIndexed { i, b ->
            text[i * 2] = HEX[(b.toInt() shr 4) and 0xF]
            text[i * 2 + 1] = HEX[b.toInt() and 0xF]
        }
        return String(text)
    }

    @JvmStatic
    fun encodeToString(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    @JvmStatic
    fun hexToSha256(bytes: ByteArray): String = toText(digest("SHA-256", bytes))!!

    @JvmStatic
    fun getSha256(text: String): String = hexToSha256(toBytes(text))

    @JvmStatic
    fun getSha1(text: String): String = toText(digest("SHA-1", toBytes(text)))!!

    /** The stored form of a PIN code (its SHA-256). */
    @JvmStatic
    fun pinCodeToText(pinCode: String): String = getSha256(pinCode)

    /** The stored form of a lock pattern (its SHA-1). */
    @JvmStatic
    fun lockPatternToText(pattern: String): String = getSha1(pattern)

    private fun digest(algorithm: String, bytes: ByteArray): ByteArray =
        MessageDigest.getInstance(algorithm).digest(bytes)

    private fun wipe(buffer: ByteBuffer) {
        if (buffer.hasArray()) buffer.array().fill(0)
    }
}
