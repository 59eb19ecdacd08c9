/*
 * Base list holder for billing rows. It turns pay period and price unit values into localized text
 * using the item view's context. Subclasses call these helpers while binding, and both throw
 * NoWhenBranchMatchedException for any value outside the cases they check.
 */
package ui.subscription.holders;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

import app.ui.holders.BaseHolder;

import billing.PayPeriodType;
import billing.PricePerType;

import kotlin.NoWhenBranchMatchedException;

public abstract class BillingItemViewHolder extends BaseHolder {
    public BillingItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Only BilledAnnually and PaidAnnually are mapped, matched with equals against their singleton
     * instances, so any other PayPeriodType throws.
     */
    public final String payPeriodSuffix(@NonNull PayPeriodType payPeriodType) {
        Context context = itemView.getContext();
        if (payPeriodType.equals(PayPeriodType.BilledAnnually.INSTANCE)) {
            return context.getString(R.string.end_of_trial_when_billed_annually);
        } else if (payPeriodType.equals(PayPeriodType.PaidAnnually.INSTANCE)) {
            return context.getString(R.string.end_of_trial_when_paid_annually);
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * PerYear, PerMonth and PerSeat each map to one string resource; any other value throws.
     */
    public final String priceSuffix(@NonNull PricePerType pricePerType) {
        Context context = itemView.getContext();
        if (pricePerType.equals(PricePerType.PerYear.INSTANCE)) {
            return context.getString(R.string.termius_per_year_text);
        } else if (pricePerType.equals(PricePerType.PerMonth.INSTANCE)) {
            return context.getString(R.string.termius_per_month_text);
        } else if (pricePerType.equals(PricePerType.PerSeat.INSTANCE)) {
            return context.getString(R.string.termius_per_seat_text);
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }
}
