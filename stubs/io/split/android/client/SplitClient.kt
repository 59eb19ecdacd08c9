// Stands in for the Split feature-flag SDK's client (io.split.client:android-client). The flag
// service can't be had here: treatments come from a local table, and a flag the table doesn't
// name gets "control", as the SDK answers for a flag it doesn't know.
package io.split.android.client

class SplitClient(private val treatments: Map<String, SplitResult>) {

    fun getTreatment(split: String, attributes: Map<String, Any>?): String =
        getTreatmentWithConfig(split, attributes).treatment()

    fun getTreatmentWithConfig(split: String, attributes: Map<String, Any>?): SplitResult =
        treatments[split] ?: SplitResult(CONTROL, null)

    companion object {
        const val CONTROL = "control"
    }
}
