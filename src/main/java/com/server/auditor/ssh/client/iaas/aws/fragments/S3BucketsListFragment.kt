/*
 * Shows the S3 buckets for the AWS keys held in the activity's AwsCredentialsViewModel and passes
 * a tapped bucket to the listener. Loading starts once the view exists. The loader is given this
 * fragment, whose Callback methods refill both the bucket list and the adapter that shows the
 * bucket names.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import callbacks.SshKeyHostsCallbacks
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.HostBucketWrapper

/**
 * The buckets of the AWS keys entered in the import screen (the activity's AwsCredentialsViewModel);
 * a tapped bucket goes to the listener.
 */
class S3BucketsListFragment : Fragment(), S3BucketsInteractor.Callback {

    private var listener: SshKeyHostsCallbacks.Callbacks? = null
    private val loader = BucketLoader(this)
    /**
     * Kept in the same order as the adapter's rows, so a clicked position indexes the matching
     * bucket.
     */
    private val buckets = mutableListOf<HostBucketWrapper>()
    private var adapter: ArrayAdapter<String>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view as ListView
        adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1).also { list.adapter = it }
        list.setOnItemClickListener { _, _, position, _ -> listener?.onHostBucketSelected(buckets[position]) }
        // Scoped to the activity, so the values are those entered on the credentials screen; a
        // null value is sent as an empty string.
        val credentials = ViewModelProvider(requireActivity())[AwsCredentialsViewModel::class.java]
        loader.loadBuckets(
            credentials.accessKeyLiveData.value.orEmpty(),
            credentials.secretKeyLiveData.value.orEmpty(),
            credentials.regionLiveData.value.orEmpty()
        )
    }

    override fun onDestroy() {
        loader.cancel()
        super.onDestroy()
    }

    override fun onLoading() = Unit

    override fun onBucketsResponse(buckets: List<HostBucketWrapper>) {
        this.buckets.clear()
        this.buckets.addAll(buckets)
        adapter?.run {
            clear()
            addAll(buckets.map { it.s3Connection.bucket.name })
        }
    }

    override fun onOfflineError() {
        // context is null once the fragment is detached, and then no toast is shown.
        context?.let { Toast.makeText(it, R.string.toast_wireless_connecint_failed, Toast.LENGTH_SHORT).show() }
    }

    companion object {
        /**
         * The listener is a plain field, not an argument, so an instance the system recreates has
         * none and taps do nothing.
         */
        fun newInstance(listener: SshKeyHostsCallbacks.Callbacks?): S3BucketsListFragment =
            S3BucketsListFragment().also { it.listener = listener }
    }
}
