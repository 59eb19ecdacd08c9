// Stands in for the Split feature-flag SDK's treatment result (io.split.client:android-client).
package io.split.android.client

class SplitResult(private val treatment: String, private val config: String?) {

    fun treatment(): String = treatment

    fun config(): String? = config
}
