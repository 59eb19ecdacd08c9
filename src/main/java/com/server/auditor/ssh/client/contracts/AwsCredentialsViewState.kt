/*
 * Implements AwsCredentialsView over CommandViewState, following each method's strategy
 * annotation. Setters and resetState use state(...), while errors, pickers, the menu, results and
 * navigation use once(...). Each tag is the method's own name, so a newer call of one setter
 * replaces only that setter's older command. The queue therefore holds at most one command per
 * setter.
 */
package com.server.auditor.ssh.client.contracts

import com.server.auditor.ssh.client.models.HostBucketWrapper

/**
 * Forwards each AwsCredentialsView call to the attached views and records it as a command, so a
 * view that attaches later gets the state replayed.
 */
class AwsCredentialsViewState : CommandViewState<AwsCredentialsView>(), AwsCredentialsView {

    /**
     * resetState has its own tag, so setters never remove it and replay keeps the recorded order.
     * After setAccessKey("a") and then resetState(), a new view gets setAccessKey first and
     * resetState last.
     */
    override fun resetState() = state("resetState") { it.resetState() }

    override fun setAccessKey(accessKeyValue: String) = state("setAccessKey") { it.setAccessKey(accessKeyValue) }

    override fun setSecretToken(secretTokenValue: String) =
        state("setSecretToken") { it.setSecretToken(secretTokenValue) }

    override fun setRegion(region: String) = state("setRegion") { it.setRegion(region) }

    override fun setBucket(specificBucket: String) = state("setBucket") { it.setBucket(specificBucket) }

    override fun setImportVisible(isVisible: Boolean) = state("setImportVisible") { it.setImportVisible(isVisible) }

    override fun setLoadingVisible(isVisible: Boolean) = state("setLoadingVisible") { it.setLoadingVisible(isVisible) }

    override fun setAccessKeyError(errorMessage: String) =
        state("setAccessKeyError") { it.setAccessKeyError(errorMessage) }

    override fun setSecretTokenError(errorMessage: String) =
        state("setSecretTokenError") { it.setSecretTokenError(errorMessage) }

    /**
     * A one-shot call made while no view is attached stays queued, because afterApply is skipped.
     * It then runs once when a view attaches.
     */
    override fun showError(errorMessage: String) = once("showError") { it.showError(errorMessage) }

    override fun showNetworkError() = once("showNetworkError") { it.showNetworkError() }

    override fun openRegionPicker() = once("openRegionPicker") { it.openRegionPicker() }

    override fun showImportMenu() = once("showImportMenu") { it.showImportMenu() }

    override fun showBuckets(buckets: List<HostBucketWrapper>) = once("showBuckets") { it.showBuckets(buckets) }

    override fun returnSelectedHost(hostBucketWrapper: HostBucketWrapper) =
        once("returnSelectedHost") { it.returnSelectedHost(hostBucketWrapper) }

    override fun navigateBack() = once("navigateBack") { it.navigateBack() }
}
