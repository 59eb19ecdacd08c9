package callbacks

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.models.HostBucketWrapper

/**
 * Reports the steps of connecting an AWS account to S3 (an attempt, then its success or its
 * failure with the reason) as analytics events.
 */
class SshKeyHostsCallbacks private constructor() {

    fun reportAttempt() = AvoAnalytics.getInstance().reportS3ImportStarted()

    fun reportSuccess() = AvoAnalytics.getInstance().reportS3ImportSucceeded()

    fun reportError(reason: String) = AvoAnalytics.getInstance().reportS3ImportFailed(reason)

    /** Who receives the S3 bucket picked in the AWS import. */
    interface Callbacks {
        fun onHostBucketSelected(hostBucketWrapper: HostBucketWrapper)
    }

    companion object {
        private val instance = SshKeyHostsCallbacks()

        @JvmStatic
        fun getInstance(): SshKeyHostsCallbacks = instance
    }
}
