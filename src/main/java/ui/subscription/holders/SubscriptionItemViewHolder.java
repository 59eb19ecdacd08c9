/*
 * Binds a subscription row with a formatted price, its price units, pay period text and a
 * selection outline. bind casts the item to SubscriptionItem, so any other item type throws
 * ClassCastException.
 */
package ui.subscription.holders;

import android.view.View;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.navigation.CurrencyFormatter;

import app.databinding.SubscriptionItemBinding;

import billing.PricePerType;
import billing.SubscriptionItem;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionItemViewHolder extends BillingItemViewHolder {
    private final SubscriptionItemBinding binding;

    public SubscriptionItemViewHolder(@NonNull SubscriptionItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    @Override
    public void bind(Object item, boolean isParentScrolling) {
        bindItem((SubscriptionItem) item, isParentScrolling);
    }

    public void bindItem(@NonNull SubscriptionItem item, boolean isParentScrolling) {
        String price = CurrencyFormatter.INSTANCE.formatPrice(item.getCurrency(), item.getPrice());
        binding.price.setText(price);
        // Joins the unit strings with ", " and no limit (-1), so "..." is never added; a single
        // PerYear gives just the per-year text.
        binding.pricePer.setText(CollectionsKt.joinToString(item.getPricePerTypes(), ", ", "", "", -1,
                "...", this::formatPriceSuffix));
        // The base class throws for pay period types outside its two cases.
        binding.payPeriod.setText(payPeriodSuffix(item.getPayPeriodType()));
        View outline = binding.outline;
        Intrinsics.checkNotNullExpressionValue(outline, "outline");
        // Visible only while the item is selected; GONE removes it from layout otherwise.
        outline.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets joinToString call priceSuffix through a method reference.
     */
    private CharSequence formatPriceSuffix(PricePerType pricePerType) {
        return priceSuffix(pricePerType);
    }
}
