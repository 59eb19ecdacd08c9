package app.biometric

/** Keychain totals the analytics events carry. */
object KeychainStatistics {

    data class KeyCounts(
        val biometricKeyCount: Int,
        val sshKeyCount: Int,
        val identityCount: Int,
        val certificateCount: Int
    )
}
