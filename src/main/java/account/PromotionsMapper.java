package account;

import java.util.ArrayList;

import unnamed.BulkAccountV2OuterClass;

public abstract class PromotionsMapper {
    /**
     * Copies the names of the running promotions into the app model.
     */
    public static final Promotions toPromotions(BulkAccountV2OuterClass.AccountV2.Promotions promotions) {
        return new Promotions(new ArrayList<>(promotions.getActiveList()));
    }
}
