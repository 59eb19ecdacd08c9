/*
 * Binds a subscription plan row with a formatted price, its price units, pay period text and a
 * selection outline. bind casts the item to SubscriptionPlanItem, so an item of another type
 * throws ClassCastException.
 */
package ui.subscription.holders;

import android.view.View;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.navigation.CurrencyFormatter;

import app.databinding.SubscriptionPlanBinding;

import billing.PricePerType;
import billing.SubscriptionPlanItem;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionPlanViewHolder extends BillingItemViewHolder {
    private final SubscriptionPlanBinding binding;

    public SubscriptionPlanViewHolder(@NonNull SubscriptionPlanBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    @Override
    public void bind(Object item, boolean isParentScrolling) {
        bindItem((SubscriptionPlanItem) item, isParentScrolling);
    }

    public void bindItem(@NonNull SubscriptionPlanItem item, boolean isParentScrolling) {
        String price = CurrencyFormatter.INSTANCE.formatPrice(item.getCurrency(), item.getPrice());
        binding.price.setText(price);
        // Unit strings are joined with ", " and no item limit (-1), so "..." is never appended;
        // PerYear and PerSeat give two strings separated by a comma.
        binding.pricePer.setText(CollectionsKt.joinToString(item.getPricePerTypes(), ", ", "", "", -1,
                "...", this::formatPriceSuffix));
        // Pay period types the base class does not map make this throw.
        binding.payPeriod.setText(payPeriodSuffix(item.getPayPeriodType()));
        View outline = binding.outline;
        Intrinsics.checkNotNullExpressionValue(outline, "outline");
        // The outline appears only for the selected plan and is GONE otherwise.
        outline.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
    }

    /**
     * Wraps priceSuffix so it fits the transform parameter of joinToString.
     */
    private CharSequence formatPriceSuffix(PricePerType pricePerType) {
        return priceSuffix(pricePerType);
    }
}
