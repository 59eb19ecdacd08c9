/*
 * Formats the yearly and monthly prices in the given currency and writes them, along with the
 * discount value, into the end-of-trial screen's price layout.
 */
package com.server.auditor.ssh.client.fragments.trials

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.CurrencyFormatter

internal fun PriceLabelsUpdate(
    currenyCode: String,
    yearlyPrice: String,
    monthlyPrice: String,
    endOfTrial: EndOfTrialScreen,
    discount: Int
) {
    val yearly = CurrencyFormatter.INSTANCE.formatPrice(currenyCode, yearlyPrice)
    val monthly = CurrencyFormatter.INSTANCE.formatPrice(currenyCode, monthlyPrice)
    // Inside apply, yearlyPrice and monthlyPrice refer to the layout's views and shadow the string
    // parameters, which is why this is written explicitly.
    endOfTrial.binding.priceLayout.apply {
        this.yearlyPrice.text = endOfTrial.getString(R.string.price_per_year, yearly)
        this.monthlyPrice.text = endOfTrial.getString(R.string.price_per_month, monthly)
        discountLabel.text = endOfTrial.getString(R.string.discount_label, discount)
    }
}
