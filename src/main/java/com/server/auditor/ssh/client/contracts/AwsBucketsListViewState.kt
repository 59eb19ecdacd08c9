package com.server.auditor.ssh.client.contracts

import app.quaviria.BucketListItem
import com.server.auditor.ssh.client.models.HostBucketWrapper
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Forwards each AwsBucketsListView call to the attached views and records it as a command, so a
 * view that attaches later gets the state replayed.
 */
class AwsBucketsListViewState : MvpViewState<AwsBucketsListView>(), AwsBucketsListView {

    private fun command(tag: String, strategy: Class<out StateStrategy>, action: (AwsBucketsListView) -> Unit) {
        val command = object : ViewCommand<AwsBucketsListView>(tag, strategy) {
            override fun apply(view: AwsBucketsListView) = action(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(action)
        viewCommands.afterApply(command)
    }

    override fun onBucketsLoaded(bucketsArrayList: List<BucketListItem>) =
        command("onBucketsLoaded", AddToEndSingleStrategy::class.java) { it.onBucketsLoaded(bucketsArrayList) }

    override fun onNavigateBack() =
        command("onNavigateBack", OneExecutionStateStrategy::class.java) { it.onNavigateBack() }

    override fun onBucketSelected(hostBucketWrapper: HostBucketWrapper) =
        command("onBucketSelected", OneExecutionStateStrategy::class.java) { it.onBucketSelected(hostBucketWrapper) }
}
