/*
 * Carries the bucket list screen's buckets through a navigation Bundle under the "bucketsArray"
 * key, in both directions.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.os.Bundle
import androidx.navigation.NavArgs
import com.server.auditor.ssh.client.models.HostBucketWrapper

/** The arguments of the bucket list screen: the buckets to choose from. */
data class AwsBucketsArgs(val bucketsArray: Array<HostBucketWrapper>) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply { putParcelableArray("bucketsArray", bucketsArray) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AwsBucketsArgs {
            // The class loader is set so the Parcelable entries can be rebuilt as
            // HostBucketWrapper.
            bundle.classLoader = AwsBucketsArgs::class.java.classLoader
            require(bundle.containsKey("bucketsArray")) { "Required argument \"bucketsArray\" is missing and does not have an android:defaultValue" }
            // A missing key fails at require; a null array, or an entry of another type, fails
            // below, the latter with a cast error.
            @Suppress("DEPRECATION")
            val buckets = bundle.getParcelableArray("bucketsArray")
                ?.map { it as HostBucketWrapper }?.toTypedArray()
                ?: throw IllegalArgumentException("Argument \"bucketsArray\" is marked as non-null but was passed a null value.")
            return AwsBucketsArgs(buckets)
        }
    }
}
