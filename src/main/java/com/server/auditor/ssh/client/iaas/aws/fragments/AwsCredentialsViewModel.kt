package com.server.auditor.ssh.client.iaas.aws.fragments

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.sync2.AwsCredentialsStorage
import aws.ui.AwsCredentialsModel
import com.server.auditor.ssh.client.app.TermiusStorage

/**
 * The AWS import form's values, shared by the screens of one activity: they start from the saved
 * credentials, and are saved again only while keeping credentials is on.
 */
class AwsCredentialsViewModel : ViewModel() {

    private val storage = AwsCredentialsStorage(TermiusStorage.getInstance().getKeyValueStorage())
    private val saved = storage.getCredentials()

    val accessKeyLiveData = MutableLiveData(saved.accessKeyId)
    val secretKeyLiveData = MutableLiveData(saved.secretToken)
    val regionLiveData = MutableLiveData(saved.regionName)
    val specificBucketLiveData = MutableLiveData(saved.specificBucketName)

    var isKeepCredentials: Boolean = storage.hasCredentials()

    fun keepAwsS3Credentials(accessKey: String?, secretKey: String?, bucketName: String?, regionName: String?) {
        storage.saveCredentials(
            AwsCredentialsModel(accessKey.orEmpty(), secretKey.orEmpty(), regionName.orEmpty(), bucketName.orEmpty())
        )
    }

    /** Forgets the saved credentials and empties the form. */
    fun clearAwsCredentials() {
        storage.deleteCredentials()
        accessKeyLiveData.value = ""
        secretKeyLiveData.value = ""
        regionLiveData.value = ""
        specificBucketLiveData.value = ""
    }
}
