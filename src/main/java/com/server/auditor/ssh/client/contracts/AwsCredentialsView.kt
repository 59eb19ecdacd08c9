/*
 * Declares the Moxy view contract of the AWS credentials form. Field values, field errors, and
 * import and loading visibility use AddToEndSingleStrategy, so a reattached view gets the newest
 * call of each. General errors, the region picker, the import menu, the bucket list, the returned
 * host and back navigation use OneExecutionStateStrategy and run once.
 */
package com.server.auditor.ssh.client.contracts

import com.server.auditor.ssh.client.models.HostBucketWrapper
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The AWS credentials form: the four fields, their errors, loading, and where a result goes. */
interface AwsCredentialsView : MvpView {
    /**
     * As a state command it is requeued at the end on each call, so it replays after older field
     * commands and before newer ones.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun resetState()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setAccessKey(accessKeyValue: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setSecretToken(secretTokenValue: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setRegion(region: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setBucket(specificBucket: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setImportVisible(isVisible: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoadingVisible(isVisible: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setAccessKeyError(errorMessage: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setSecretTokenError(errorMessage: String)

    /**
     * Unlike the field errors above, this message is not replayed once a view has shown it.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(errorMessage: String)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showNetworkError()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openRegionPicker()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showImportMenu()

    /**
     * The list is handed over once and is not kept for a view that attaches afterwards.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showBuckets(buckets: List<HostBucketWrapper>)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun returnSelectedHost(hostBucketWrapper: HostBucketWrapper)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun navigateBack()
}
