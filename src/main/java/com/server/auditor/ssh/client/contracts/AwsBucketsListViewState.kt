package com.server.auditor.ssh.client.contracts

import app.quaviria.BucketListItem
import com.server.auditor.ssh.client.models.HostBucketWrapper

/**
 * Forwards each AwsBucketsListView call to the attached views and records it as a command, so a
 * view that attaches later gets the state replayed.
 */
class AwsBucketsListViewState : CommandViewState<AwsBucketsListView>(), AwsBucketsListView {

    override fun onBucketsLoaded(bucketsArrayList: List<BucketListItem>) =
        state("onBucketsLoaded") { it.onBucketsLoaded(bucketsArrayList) }

    override fun onNavigateBack() =
        once("onNavigateBack") { it.onNavigateBack() }

    override fun onBucketSelected(hostBucketWrapper: HostBucketWrapper) =
        once("onBucketSelected") { it.onBucketSelected(hostBucketWrapper) }
}
