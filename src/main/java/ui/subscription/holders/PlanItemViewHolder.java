/*
 * Binds a plan row with a formatted price, its price units, pay period text and a selection
 * outline. bind casts the item to PlanItem, so a different item type throws ClassCastException.
 */
package ui.subscription.holders;

import android.view.View;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.navigation.CurrencyFormatter;

import app.databinding.PlanItemBinding;

import billing.PlanItem;
import billing.PricePerType;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PlanItemViewHolder extends BillingItemViewHolder {
    private final PlanItemBinding binding;

    public PlanItemViewHolder(@NonNull PlanItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    @Override
    public void bind(Object item, boolean isParentScrolling) {
        bindItem((PlanItem) item, isParentScrolling);
    }

    public void bindItem(@NonNull PlanItem item, boolean isParentScrolling) {
        String price = CurrencyFormatter.INSTANCE.formatPrice(item.getCurrency(), item.getPrice());
        binding.price.setText(price);
        // Units are joined with ", " and no limit (-1), so the "..." truncation never appears; for
        // example, PerMonth and PerSeat give the per-month and per-seat strings separated by a
        // comma.
        binding.pricePer.setText(CollectionsKt.joinToString(item.getPricePerTypes(), ", ", "", "", -1,
                "...", this::formatPriceSuffix));
        // Throws for any pay period type the base class does not map.
        binding.payPeriod.setText(payPeriodSuffix(item.getPayPeriodType()));
        View outline = binding.outline;
        Intrinsics.checkNotNullExpressionValue(outline, "outline");
        // The outline shows only for the selected item and otherwise takes no space.
        outline.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
    }

    /**
     * Adapts priceSuffix to the CharSequence-returning transform that joinToString takes.
     */
    private CharSequence formatPriceSuffix(PricePerType pricePerType) {
        return priceSuffix(pricePerType);
    }
}
