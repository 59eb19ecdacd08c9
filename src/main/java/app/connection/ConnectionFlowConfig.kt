package app.connection

import com.valmenex.termius.libtermius.wrappers.InfoActivityRequest

/**
 * Settings of the new-connection flow: whether new terminal connections skip the start queue, and
 * the request the connection flow screen is showing.
 */
class ConnectionFlowConfig(private val queueBypassed: Boolean = false) {

    private val requestHolder = RequestHolder()

    fun isQueueBypassed(): Boolean = queueBypassed

    fun getRequestHolder(): RequestHolder = requestHolder

    /** The request of the connection the flow screen is showing; none while it shows nothing. */
    class RequestHolder {
        @Volatile
        var request: InfoActivityRequest? = null

        fun requireRequest(): InfoActivityRequest =
            request ?: throw IllegalStateException("The connection flow shows no request")
    }
}
