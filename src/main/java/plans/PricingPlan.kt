/*
 * Models the four kinds of plan the end-of-trial list shows as a sealed hierarchy, so a when over
 * PricingPlan can cover every case.
 */
package plans

import billing.PayPeriodType
import billing.PricePerType

/** A plan of the end-of-trial plans list, with the price it is shown at. */
sealed class PricingPlan

/**
 * Has no fields and is not a data class, so two StarterPlan instances are equal only when they are
 * the same object.
 */
class StarterPlan : PricingPlan()

data class ProPlan(
    val currencySymbol: String,
    val price: String,
    val pricePerTypes: List<PricePerType>,
    val payPeriodType: PayPeriodType,
) : PricingPlan()

/**
 * Has the same fields as ProPlan plus the isHighlighted flag.
 */
data class ProHighlightedPlan(
    val currencySymbol: String,
    val price: String,
    val pricePerTypes: List<PricePerType>,
    val payPeriodType: PayPeriodType,
    val isHighlighted: Boolean,
) : PricingPlan()

data class TeamPlan(
    val currencySymbol: String,
    val price: String,
    val pricePerTypes: List<PricePerType>,
    val payPeriodType: PayPeriodType,
) : PricingPlan()
