package pricing

import com.android.billingclient.api.ProductDetails
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Period
import java.util.Currency

/** Reads a store pricing phase: its length in days, its price and the price as text. */
object PricingPhaseHelper {

    /** The currency of the prices shown before the store's offers are known. */
    val DEFAULT_CURRENCY: Currency = Currency.getInstance("USD")

    /** The phase's billing period (ISO 8601, e.g. P14D, P1W, P1M) in days; a month counts 30. */
    fun getTrialDays(phase: ProductDetails.PricingPhase): Int {
        val period = Period.parse(phase.billingPeriod)
        return period.years * 365 + period.months * 30 + period.days
    }

    /** The phase's price in the currency's units. */
    fun getPrice(phase: ProductDetails.PricingPhase): Double = phase.priceAmountMicros / 1_000_000.0

    /** The phase's price with its currency's digits, without a symbol, e.g. "99.99". */
    fun formatPrice(phase: ProductDetails.PricingPhase): String =
        formatAmount(Currency.getInstance(phase.priceCurrencyCode), getPrice(phase))

    fun formatAmount(currency: Currency, amount: Double): String =
        BigDecimal.valueOf(amount).setScale(currency.defaultFractionDigits.coerceAtLeast(0), RoundingMode.HALF_UP).toPlainString()

    /** A yearly price spread over twelve months. */
    fun toMonthlyPrice(yearlyPrice: Double): Double = yearlyPrice / 12

    /** How much cheaper a year paid at once is than twelve months, in whole percent. */
    fun discountPercent(yearlyPrice: Double, monthlyPrice: Double): Int =
        if (monthlyPrice <= 0.0) 0 else Math.round((1 - yearlyPrice / (monthlyPrice * 12)) * 100).toInt()
}
