/*
 * Lists the S3 buckets reachable with a key pair and reports them to a callback. loadBuckets first
 * asks PinLockRequester for network state, then suspends on the main-thread scope while
 * doInBackground makes the S3 call on a one-thread executor, and finally hands back either the
 * wrapped buckets or an offline error. After cancel, the scope's job is cancelled, so later loads
 * on this instance do not run.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.text.TextUtils
import com.amazonaws.AmazonClientException
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors
import app.hostmenu.PinLockRequester

class BucketLoader(val callback: S3BucketsInteractor.Callback) : S3BucketsInteractor {

    private val job = Job()
    /**
     * Callbacks run on the main dispatcher, and the shared job lets cancel stop every launched
     * load at once.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * With one worker thread, overlapping loads run one after another.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    override fun loadBuckets(accessKey: String, secretKey: String, regionName: String) {
        PinLockRequester.checkNetwork { network ->
            if (network) {
                callback.onLoading()
                scope.launch {
                    //  Move heavy data work out of UI thread
                    val listOfBuckets = doInBackground(accessKey, secretKey, regionName)
                    // Bad arguments, client errors and a missing network all reach the caller as
                    // the same offline error.
                    if (listOfBuckets == null) callback.onOfflineError() else callback.onBucketsResponse(listOfBuckets)
                }
            } else {
                //  If the Internet is unavailable, notify the caller
                callback.onOfflineError()
            }
        }
    }

    override fun cancel() {
        job.cancel()
        dispatcher.close()
    }

    private suspend fun doInBackground(apiKey: String?, apiSecretKey: String?,
                               regionName: String?): ArrayList<HostBucketWrapper>? = withContext(dispatcher) {
        val listOfBucketsWrapped: ArrayList<HostBucketWrapper> = ArrayList()
        val credentials = BasicAWSCredentials(apiKey, apiSecretKey)
        try {
            var region: Region? = null
            // A blank name falls back to the default region, and so does a name that
            // Region.getRegion does not recognise and returns null for.
            if (!TextUtils.isEmpty(regionName)) {
                val newRegion = Region.getRegion(regionName)
                region = newRegion ?: Region.getRegion(Regions.DEFAULT_REGION)
            } else {
                region = Region.getRegion(Regions.DEFAULT_REGION)
            }
            val s3client = AmazonS3Client(credentials, region)
            val s3Buckets = s3client.listBuckets()
            for (bucket in s3Buckets) {
                // Each connection keeps regionName as it was passed in, not the resolved region,
                // so a fallback to the default is not recorded.
                val wrap = HostBucketWrapper(
                        SftpFragment.S3Connection(apiKey,
                                apiSecretKey,
                                bucket,
                                regionName))
                listOfBucketsWrapped.add(wrap)
            }
        } catch (error: IllegalArgumentException) {
            // Failures give no list, so the caller reports an error instead of an empty account
            return@withContext null
        } catch (error: AmazonClientException) {
            // AmazonServiceException extends this type, so rejected credentials also end here.
            return@withContext null
        }
        // An empty list means an account with no buckets.
        return@withContext listOfBucketsWrapped
    }
}
