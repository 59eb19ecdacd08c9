/*
 * Collects AWS credentials from a view, passes them to an S3ConnectionPresenter and shows its
 * results. The interactor is built with this presenter as its View2, so every result comes back
 * through the override callbacks. Each callback updates the view inside presenterScope.launch. The
 * normal path runs saveCredentials, then validation, then onCredentialsSaved, and ends in either a
 * bucket list or a single bucket probe. The success and failure callbacks report to a shared
 * SshKeyHostsCallbacks instance. lastBucketName is the only state kept between calls.
 */
package com.server.auditor.ssh.client.presenters.sftp

import aws.ui.AwsCredentialsModel as AwsCredentials
import callbacks.SshKeyHostsCallbacks
import com.server.auditor.ssh.client.contracts.AwsCredentialsView
import com.server.auditor.ssh.client.models.HostBucketWrapper
import sftp.S3ConnectionPresenter
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class AwsCredentialsPresenter: MvpPresenter<AwsCredentialsView>(), S3ConnectionPresenter.View2 {
    companion object

    /**
     * Receives one reportAttempt for each save, then reportSuccess or reportError depending on
     * which callback the interactor fires.
     */
    private val bucketRepository = SshKeyHostsCallbacks.getInstance()

    /**
     * Passing this makes the presenter the interactor's callback target.
     */
    private val interactor = S3ConnectionPresenter(this)

    /**
     * Set by saveCredentials before validation starts and read back only by onBucketProbeFailed;
     * it holds an empty string until the first save.
     */
    private var lastBucketName = ""

    /**
     * Reached after requestBuckets asks the interactor to clear; all four fields are blanked and
     * the import option is hidden.
     */
    override fun onCredentialsCleared() {
        presenterScope.launch {
            viewState.setAccessKey("")
            viewState.setSecretToken("")
            viewState.setRegion("")
            viewState.setBucket("")
            viewState.setImportVisible(false)
        }
    }

    override fun onCredentialsRestored(awsCredentials: AwsCredentials) {
        presenterScope.launch {
            viewState.setAccessKey(awsCredentials.accessKeyId)
            viewState.setSecretToken(awsCredentials.secretToken)
            viewState.setRegion(awsCredentials.regionName)
            viewState.setBucket(awsCredentials.specificBucketName)
        }
    }

    override fun onUseKeychainRestored(useKeychain: Boolean) {
        presenterScope.launch { viewState.setImportVisible(useKeychain) }
    }

    /**
     * The view is reset first so the values restored by the two interactor calls are not wiped
     * afterwards.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.resetState()
        interactor.restoreCredentials()
        interactor.restoreUseKeychain()
    }

    override fun onLoading() {
        presenterScope.launch { viewState.setLoadingVisible(true) }
    }

    /**
     * The failure does not say which credential is wrong, so both key fields are flagged and the
     * loading indicator is hidden.
     */
    override fun onBucketsLoadFailed() {
        presenterScope.launch {
            bucketRepository.reportError("Incorrect credentials to receive buckets")
            viewState.setLoadingVisible(false)
            viewState.setAccessKeyError("The access key is invalid")
            viewState.setSecretTokenError("The secret token is invalid")
            viewState.showError("")
        }
    }

    override fun onBucketProbeFailed() {
        presenterScope.launch {
            bucketRepository.reportError("Incorrect credentials to connect to specific bucket")
            viewState.setLoadingVisible(false)
            viewState.setAccessKeyError("The access key is invalid")
            viewState.setSecretTokenError("The secret token is invalid")
            viewState.showError("")
            // This line puts the name the user entered back into the bucket-name field, so a
            // resubmit uses that name again.
            viewState.setBucket(lastBucketName)
        }
    }

    /**
     * The probe path returns the single bucket to the caller, while onBucketsResponse only
     * displays the list.
     */
    override fun onBucketProbed(bucket: HostBucketWrapper) {
        presenterScope.launch {
            bucketRepository.reportSuccess()
            viewState.returnSelectedHost(bucket)
        }
    }

    override fun onBucketsResponse(buckets: List<HostBucketWrapper>) {
        presenterScope.launch {
            bucketRepository.reportSuccess()
            viewState.showBuckets(buckets)
        }
    }

    override fun onOfflineError() {
        presenterScope.launch { viewState.showNetworkError() }
    }

    override fun showRegionError(reason: String) {
        presenterScope.launch {
            viewState.showError(reason)
        }
    }

    override fun showSecretKeyError(reason: String) {
        presenterScope.launch { viewState.setSecretTokenError(reason) }
    }

    override fun showAccessKeyError(reason: String) {
        presenterScope.launch { viewState.setAccessKeyError(reason) }
    }

    /**
     * For a bucket name of "logs", lastBucketName becomes "logs" before validation, so a later
     * probe failure can restore it.
     */
    fun saveCredentials(awsCredentials: AwsCredentials, useKeychain: Boolean) {
        presenterScope.launch {
            bucketRepository.reportAttempt()
            lastBucketName = awsCredentials.specificBucketName
            interactor.validateCredentials(awsCredentials, useKeychain)
        }
    }

    override fun onCredentialsSaved(awsCredentials: AwsCredentials) {
        presenterScope.launch {
            // Without a specific bucket name the whole bucket list is fetched
            if(awsCredentials.specificBucketName.isBlank()) interactor.loadBuckets(awsCredentials)
            else interactor.connect(awsCredentials)
        }
    }

    /**
     * Only asks the interactor to clear credentials; the view changes arrive through
     * onCredentialsCleared.
     */
    fun requestBuckets() {
        presenterScope.launch { interactor.clearCredentials() }
    }

    fun showBucketsScreen() {
        presenterScope.launch { viewState.openRegionPicker() }
    }

    fun showEmptyState() {
        presenterScope.launch { viewState.navigateBack() }
    }

    fun resetView() {
        presenterScope.launch { viewState.showImportMenu() }
    }

    fun doNothing() {}
}
