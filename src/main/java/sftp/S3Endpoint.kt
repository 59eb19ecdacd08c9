package sftp

import android.preference.PreferenceManager
import com.amazonaws.services.s3.AmazonS3Client
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * Where the app's S3 requests go: Amazon's endpoint for the client's region, unless the app's
 * setting "aws_s3_endpoint" names another S3 service (such as the stand-in on this machine).
 */
object S3Endpoint {
    const val SETTING = "aws_s3_endpoint"

    @JvmStatic
    @Suppress("DEPRECATION")
    fun apply(client: AmazonS3Client) {
        val endpoint = PreferenceManager.getDefaultSharedPreferences(TermiusApplication.getAppContext())
            .getString(SETTING, null)
        if (!endpoint.isNullOrBlank()) {
            client.setEndpoint(endpoint)
        }
    }
}
