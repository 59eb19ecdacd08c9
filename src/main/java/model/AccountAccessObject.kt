package model

import kotlinx.serialization.Serializable

/**
 * One access object of the account (the plan it gives and its period), as stored in JSON under
 * "key_bulk_account_access_objects".
 */
@Serializable
data class AccountAccessObject(
    val ownerTag: String? = null,
    val periodData: PeriodData? = null,
) {
    @Serializable
    data class PeriodData(
        val startDate: String,
        val endDate: String,
    )
}
