/*
 * Converts an AccountV2 message into an AccountResponse2 by reading each field in constructor
 * order. Nested messages (feature toggles, authorized features, current period, promotions) are
 * first converted by their own mappers. Enum fields become their constant names. Required strings
 * are null-checked at the call site, while the optional strings countryCode, fullName, company,
 * address and teamDisplayName pass through unchecked and may be null.
 */
package account;

import kotlin.jvm.internal.Intrinsics;
import unnamed.BulkAccountOuterClass;
import unnamed.BulkAccountV2OuterClass;

public abstract class AccountMapper {
    public static final AccountResponse2 toAccount(BulkAccountV2OuterClass.AccountV2 accountV2) {
        Intrinsics.checkNotNullParameter(accountV2, "<this>");
        int id = accountV2.getId();
        Integer userId = accountV2.getUserId();
        String email = accountV2.getEmail();
        // Each checkNotNullExpressionValue throws here, naming the getter, if it returns null. The
        // object is then never built, so a missing required value fails before construction.
        Intrinsics.checkNotNullExpressionValue(email, "getEmail(...)");
        boolean isEmailConfirmed = accountV2.getIsEmailConfirmed();
        boolean needToUpdateSubscription = accountV2.getNeedToUpdateSubscription();
        boolean proMode = accountV2.getProMode();
        boolean twoFactorAuth = accountV2.getTwoFactorAuth();
        boolean team = accountV2.getTeam();
        BulkAccountV2OuterClass.AccountV2.FeatureToggles featureToggles = accountV2.getFeatureToggles();
        Intrinsics.checkNotNullExpressionValue(featureToggles, "getFeatureToggles(...)");
        // The nested messages are mapped before the constructor call, so a failure inside a nested
        // mapper also stops the whole conversion.
        FeatureToggles mappedFeatureToggles = FeatureTogglesMapper.toFeatureToggles(featureToggles);
        BulkAccountV2OuterClass.AccountV2.AuthorizedFeatures authorizedFeatures = accountV2.getAuthorizedFeatures();
        Intrinsics.checkNotNullExpressionValue(authorizedFeatures, "getAuthorizedFeatures(...)");
        AuthorizedFeatures mappedAuthorizedFeatures = AuthorizedFeaturesMapper.toAuthorizedFeatures(authorizedFeatures);
        // name() turns the enum constant into its declared name as a String. Renaming a constant
        // therefore changes the stored value.
        String expiredScreenType = accountV2.getExpiredScreenType().name();
        String updatedAt = accountV2.getUpdatedAt();
        Intrinsics.checkNotNullExpressionValue(updatedAt, "getUpdatedAt(...)");
        String registeredAt = accountV2.getRegisteredAt();
        Intrinsics.checkNotNullExpressionValue(registeredAt, "getRegisteredAt(...)");
        String now = accountV2.getNow();
        Intrinsics.checkNotNullExpressionValue(now, "getNow(...)");
        String planType = accountV2.getPlanType();
        Intrinsics.checkNotNullExpressionValue(planType, "getPlanType(...)");
        String userType = accountV2.getUserType();
        Intrinsics.checkNotNullExpressionValue(userType, "getUserType(...)");
        String countryCode = accountV2.getCountryCode();
        BulkAccountOuterClass.CurrentPeriod currentPeriod = accountV2.getCurrentPeriod();
        Intrinsics.checkNotNullExpressionValue(currentPeriod, "getCurrentPeriod(...)");
        CurrentPeriod mappedCurrentPeriod = CurrentPeriodMapper.toCurrentPeriod(currentPeriod);
        String fullName = accountV2.getFullName();
        String company = accountV2.getCompany();
        String address = accountV2.getAddress();
        String teamDisplayName = accountV2.getTeamDisplayName();
        boolean hasSso = accountV2.getHasSso();
        BulkAccountV2OuterClass.AccountV2.Promotions promotions = accountV2.getPromotions();
        Intrinsics.checkNotNullExpressionValue(promotions, "getPromotions(...)");
        // Arguments are positional and include runs of adjacent booleans and Strings. Swapping two
        // of them still compiles, so the order must follow AccountResponse2's constructor exactly.
        return new AccountResponse2(id, userId, email, isEmailConfirmed, needToUpdateSubscription, proMode, twoFactorAuth, team, mappedFeatureToggles, mappedAuthorizedFeatures, expiredScreenType, updatedAt, registeredAt, now, planType, userType, countryCode, mappedCurrentPeriod, fullName, company, address, teamDisplayName, hasSso, PromotionsMapper.toPromotions(promotions));
    }
}
