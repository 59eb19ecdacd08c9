package callbacks

import app.analytics.AvoAnalytics

/**
 * Reports the steps of connecting an AWS account to S3 (an attempt, then its success or its
 * failure with the reason) as analytics events.
 */
class SshKeyHostsCallbacks private constructor() {

    fun reportAttempt() = AvoAnalytics.getInstance().reportS3ImportStarted()

    fun reportSuccess() = AvoAnalytics.getInstance().reportS3ImportSucceeded()

    fun reportError(reason: String) = AvoAnalytics.getInstance().reportS3ImportFailed(reason)

    companion object {
        private val instance = SshKeyHostsCallbacks()

        @JvmStatic
        fun getInstance(): SshKeyHostsCallbacks = instance
    }
}
