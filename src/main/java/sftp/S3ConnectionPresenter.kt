/*
 * Drives an S3 credentials screen: it validates the access key, secret and region fields,
 * optionally persists them through AwsCredentialsStorage, restores or clears them, and checks them
 * against S3. Network work starts only after PinLockRequester.request reports whether the app is
 * online. It then runs in a coroutine launched on the main thread, which switches to a
 * single-thread executor for AWS client calls. Every outcome is reported through View2 callbacks
 * rather than return values.
 */
package sftp

import android.text.TextUtils
import app.hostmenu.PinLockRequester
import app.sync2.AwsCredentialsStorage
import aws.ui.AwsCredentialsModel as AwsCredentials
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.Bucket
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class S3ConnectionPresenter(private val callback: S3ConnectionPresenter.View2) {

    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * One worker thread, so probes and bucket listings run one at a time in the order they were
     * launched. Callbacks invoked inside withContext(dispatcher) run on this thread, not on the
     * main thread.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    private val repository = AwsCredentialsStorage(TermiusStorage.getInstance().getKeyValueStorage())

    interface View2 {
        fun showAccessKeyError(errorMessage: String)
        fun showSecretKeyError(errorMessage: String)
        fun showRegionError(errorMessage: String)
        fun onOfflineError()
        fun onLoading()
        fun onCredentialsSaved(credentials: AwsCredentials)
        fun onCredentialsRestored(credentials: AwsCredentials)
        fun onCredentialsCleared()
        fun onBucketProbed(bucketWrapper: HostBucketWrapper)
        fun onBucketProbeFailed()
        fun onBucketsResponse(bucketList: List<HostBucketWrapper>)
        fun onBucketsLoadFailed()
        fun onUseKeychainRestored(useKeychain: Boolean)
    }

    /**
     * All three fields are checked before deciding, so several errors can be reported at once;
     * blank means empty or whitespace only. Example: a blank key and a blank region yield two
     * error callbacks, and nothing is saved. When the input is valid, onCredentialsSaved fires
     * whether or not secure caused a save.
     */
    fun validateCredentials(awsCredentials: AwsCredentials, secure: Boolean) {
        var isValid = true
        if (awsCredentials.accessKeyId.isBlank()) {
            isValid = false
            callback.showAccessKeyError("Required field")
        }
        if (awsCredentials.secretToken.isBlank()) {
            isValid = false
            callback.showSecretKeyError("Required field")
        }
        if (awsCredentials.regionName.isBlank()) {
            isValid = false
            callback.showRegionError("Incorrect region")
        }
        if (isValid) {
            if (secure) {
                repository.saveCredentials(awsCredentials)
            }
            callback.onCredentialsSaved(awsCredentials)
        }
    }

    fun connect(awsCredentials: AwsCredentials) {
        PinLockRequester.request { isOnline: Boolean ->
            validateAndLoad(awsCredentials, isOnline)
        }
    }

    fun restoreCredentials() {
        callback.onCredentialsRestored(repository.getCredentials())
    }

    fun clearCredentials() {
        repository.deleteCredentials()
        callback.onCredentialsCleared()
    }

    fun loadBuckets(awsCredentials: AwsCredentials) {
        PinLockRequester.request { isOnline: Boolean ->
            loadOrReportOffline(awsCredentials, isOnline)
        }
    }

    /**
     * Passes whether stored credentials exist.
     */
    fun restoreUseKeychain() {
        callback.onUseKeychainRestored(repository.hasCredentials())
    }

    /**
     * When offline this simply returns without any callback, unlike loadOrReportOffline.
     */
    private fun validateAndLoad(credentials: AwsCredentials, isOnline: Boolean) {
        if (!isOnline) {
            return
        }
        callback.onLoading()
        scope.launch {
            withContext(dispatcher) {
                val awsCredentials = BasicAWSCredentials(credentials.accessKeyId, credentials.secretToken)
                // Falls back to Regions.DEFAULT_REGION when the name is empty or unknown to
                // Region.getRegion.
                val region = if (TextUtils.isEmpty(credentials.regionName) || Region.getRegion(credentials.regionName) == null) {
                    Region.getRegion(Regions.DEFAULT_REGION)
                } else {
                    Region.getRegion(credentials.regionName)
                }
                val s3 = AmazonS3Client(awsCredentials, region).also(S3Endpoint::apply)
                try {
                    // Listing the named bucket's objects serves as the probe; the result is
                    // discarded and only success or an exception matters. The connection records
                    // the resolved region's name, so a fallback region is stored rather than the
                    // typed one.
                    s3.listObjects(credentials.specificBucketName)
                    val c = SftpFragment.S3Connection(credentials.accessKeyId, credentials.secretToken, Bucket(credentials.specificBucketName), region.name)
                    callback.onBucketProbed(HostBucketWrapper(c))
                } catch (ex: RuntimeException) {
                    callback.onBucketProbeFailed()
                }
            }
        }
    }

    private fun loadOrReportOffline(credentials: AwsCredentials, isOnline: Boolean) {
        if (!isOnline) {
            callback.onOfflineError()
            return
        }
        callback.onLoading()
        // Cleared when listing fails, so no bucket list is delivered afterwards
        var loadOk = true
        scope.launch {
            // Yields the buckets gathered so far; after a failure this may be empty or partial,
            // which is why loadOk is checked.
            val buckets: List<HostBucketWrapper> = withContext(dispatcher) {
                val awsCredentials = BasicAWSCredentials(credentials.accessKeyId, credentials.secretToken)
                val region = if (TextUtils.isEmpty(credentials.regionName) || Region.getRegion(credentials.regionName) == null) {
                    Region.getRegion(Regions.DEFAULT_REGION)
                } else {
                    Region.getRegion(credentials.regionName)
                }
                val s3 = AmazonS3Client(awsCredentials, region).also(S3Endpoint::apply)
                val list: MutableList<HostBucketWrapper> = ArrayList()
                try {
                    for (bucket in s3.listBuckets()) {
                        // Unlike the probe, each wrapper keeps the region name as typed, even when
                        // the client fell back to the default region.
                        val c = SftpFragment.S3Connection(credentials.accessKeyId, credentials.secretToken, bucket, credentials.regionName)
                        list.add(HostBucketWrapper(c))
                    }
                } catch (ex: RuntimeException) {
                    loadOk = false
                    callback.onBucketsLoadFailed()
                }
                list
            }
            // Runs on the main thread after withContext has returned, so the flag reflects the
            // finished listing.
            if (loadOk) {
                callback.onBucketsResponse(buckets)
            }
        }
    }
}
