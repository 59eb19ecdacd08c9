package account;

import java.util.ArrayList;

import unnamed.BulkAccountV2OuterClass;

public abstract class FeatureTogglesMapper {
    /**
     * Copies the names of the toggles switched on into the app model.
     */
    public static final FeatureToggles toFeatureToggles(BulkAccountV2OuterClass.AccountV2.FeatureToggles featureToggles) {
        return new FeatureToggles(new ArrayList<>(featureToggles.getEnabledList()));
    }
}
