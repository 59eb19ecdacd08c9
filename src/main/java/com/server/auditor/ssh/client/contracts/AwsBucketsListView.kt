package com.server.auditor.ssh.client.contracts

import app.quaviria.BucketListItem
import com.server.auditor.ssh.client.models.HostBucketWrapper
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The list of an AWS account's S3 buckets; a picked bucket goes back to the caller. */
interface AwsBucketsListView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun onBucketsLoaded(bucketsArrayList: List<BucketListItem>)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onNavigateBack()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onBucketSelected(hostBucketWrapper: HostBucketWrapper)
}
