package account;

import java.util.ArrayList;

import unnamed.BulkAccountV2OuterClass;

public abstract class AuthorizedFeaturesMapper {
    /**
     * Copies the names of the authorized features into the app model.
     */
    public static final AuthorizedFeatures toAuthorizedFeatures(BulkAccountV2OuterClass.AccountV2.AuthorizedFeatures authorizedFeatures) {
        return new AuthorizedFeatures(new ArrayList<>(authorizedFeatures.getFeaturesList()));
    }
}
