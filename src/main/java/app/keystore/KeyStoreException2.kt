package app.keystore

/** The Android keystore can't serve the app's secret storage. */
class KeyStoreException2(message: String) : RuntimeException(message)
