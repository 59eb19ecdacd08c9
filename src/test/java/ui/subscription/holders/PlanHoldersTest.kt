/*
 * Inflates a plan row and binds a plan with a price, a currency symbol, two price suffixes and
 * annual billing. The assertions check that the symbol comes before the price, that the suffixes
 * are joined with ", ", that the billing period is shown, and that an unselected row hides its
 * outline.
 */
package ui.subscription.holders

import android.view.LayoutInflater
import android.view.View
import app.databinding.PlanItemBinding
import billing.PayPeriodType
import billing.PlanItem
import billing.PricePerType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlanHoldersTest {

    @Test
    fun planRowShowsCurrencyBeforePriceItsSuffixesAndSelection() {
        val binding = PlanItemBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()))
        val holder = PlanItemViewHolder(binding)

        // The last argument, false, is the selection state, which leaves the outline GONE.
        holder.bind(PlanItem("9.99", "$", listOf(PricePerType.PerMonth, PricePerType.PerSeat), PayPeriodType.BilledAnnually, false), false)

        assertEquals("$9.99", binding.price.text.toString())
        assertEquals("per month, per seat", binding.pricePer.text.toString())
        assertEquals("when billed annually", binding.payPeriod.text.toString())
        assertEquals(View.GONE, binding.outline.visibility)
    }
}
