package billing

/** What a plan's price is counted per. */
sealed class PricePerType {
    data object PerYear : PricePerType()
    data object PerMonth : PricePerType()
    data object PerSeat : PricePerType()
}

/** How a plan is paid. */
sealed class PayPeriodType {
    data object Monthly : PayPeriodType()
    data object BilledAnnually : PayPeriodType()
    data object PaidAnnually : PayPeriodType()
}

/** A row of the plans list: a plan with its price. */
data class PlanItem(
    val price: String,
    val currency: String,
    val pricePerTypes: List<PricePerType>,
    val payPeriodType: PayPeriodType,
    val isSelected: Boolean,
)

/** A row of the plans list: a subscription with its price. */
data class SubscriptionItem(
    val price: String,
    val currency: String,
    val pricePerTypes: List<PricePerType>,
    val payPeriodType: PayPeriodType,
    val isSelected: Boolean,
)

/** A row of the plans list: a subscription plan with its price. */
data class SubscriptionPlanItem(
    val price: String,
    val currency: String,
    val pricePerTypes: List<PricePerType>,
    val payPeriodType: PayPeriodType,
    val isSelected: Boolean,
)

/** A row of the plans list that only shows whether it is selected. */
data class OutlineOnlyItem(val isSelected: Boolean)
