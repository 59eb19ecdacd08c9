package app.sync.keys

/** The name a value is stored under in a key-value repository: the SHA-256 of its key, in hex. */
fun toStorageKey(key: String): String? = BytesToTextUtil.getSha256(key)
