/*
 * Shows a fixed array of host buckets. On first attach it wraps each bucket in a list item, gives
 * that list to the view and reports the list-shown analytics event. A selected position is mapped
 * back to the bucket at the same index in that array, and notifyLoadingFinished navigates back.
 */
package com.server.auditor.ssh.client.presenters.sftp

import app.quaviria.BucketListItem
import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.contracts.AwsBucketsListView
import com.server.auditor.ssh.client.models.HostBucketWrapper
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class AwsBucketsListPresenter(private val buckets: Array<HostBucketWrapper>) :
    MvpPresenter<AwsBucketsListView>() {

    private val premiumManager = AvoAnalytics.getInstance()

    private fun toListItems(buckets: Array<HostBucketWrapper>): List<BucketListItem> {
        return buckets.map { BucketListItem(it) }
    }

    fun notifyLoadingFinished() {
        presenterScope.launch {
            viewState.onNavigateBack()
        }

    }

    fun selectBucket(position: Int) {
        presenterScope.launch {
            // Positions at or past the array size are dropped silently, so no selection reaches
            // the view.
            if (position < buckets.size) {
                viewState.onBucketSelected(buckets[position])
            }
        }

    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.onBucketsLoaded(toListItems(buckets))
        premiumManager.reportAwsBucketsListShown()
    }

}
