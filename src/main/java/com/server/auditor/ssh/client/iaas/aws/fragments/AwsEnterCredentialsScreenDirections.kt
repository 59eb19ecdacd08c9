/*
 * Builds the navigation to the S3 bucket list: the action id plus the buckets packed by
 * AwsBucketsArgs.toBundle.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.HostBucketWrapper

/** Navigation directions from the AWS credentials screen. */
class AwsEnterCredentialsScreenDirections private constructor() {

    companion object {
        @JvmStatic
        fun actionAwsEnterCredentialsToS3BucketsList(bucketsArray: Array<HostBucketWrapper>): NavDirections =
            object : NavDirections {
                override val actionId: Int = R.id.action_aws_enter_credentials_to_s3_buckets_list
                // The bundle is built once, when the directions object is created.
                override val arguments = AwsBucketsArgs(bucketsArray).toBundle()
            }
    }
}
