package com.server.auditor.ssh.client.iaas.aws.fragments

import com.server.auditor.ssh.client.models.HostBucketWrapper

/** Lists the S3 buckets of one set of AWS keys in a region. */
interface S3BucketsInteractor {

    fun loadBuckets(accessKey: String, secretKey: String, regionName: String)

    fun cancel()

    /** What the loading reports: started, the buckets, or no network. */
    interface Callback {
        fun onLoading()

        fun onBucketsResponse(buckets: List<HostBucketWrapper>)

        fun onOfflineError()
    }
}
