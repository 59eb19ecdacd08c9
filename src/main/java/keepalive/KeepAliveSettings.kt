package keepalive

import app.di.KeyValueRepository

/**
 * The SSH keep-alive settings: seconds between keep-alive requests (0 turns them off) and whether
 * each request asks the server for a reply.
 */
class KeepAliveSettings(private val keyValueRepository: KeyValueRepository) {

    val keepAliveInterval: Int
        get() = keyValueRepository.getInt(KEY_INTERVAL, DEFAULT_INTERVAL)

    val keepAliveWantReply: Boolean
        get() = keyValueRepository.getBoolean(KEY_WANT_REPLY, false)

    companion object {
        const val KEY_INTERVAL = "keep_alive_interval"
        const val KEY_WANT_REPLY = "keep_alive_want_reply"
        private const val DEFAULT_INTERVAL = 60
    }
}
