/*
 * Immutable value holding one account's profile, subscription flags and nested feature, period and
 * promotion data, built by AccountMapper. Seven reference fields are required and checked in the
 * constructor; every other reference field may be null. Equality, hashing and toString cover every
 * field. Only some fields have getters, so id, needToUpdateSubscription, updatedAt, registeredAt,
 * countryCode, fullName, company, address and teamDisplayName can only be observed through equals,
 * hashCode and toString.
 */
package account;

import kotlin.jvm.internal.Intrinsics;

public final class AccountResponse2 {
    /**
     * Field declaration order differs from constructor order. equals, hashCode and toString all
     * follow the constructor's order.
     */
    private final String address;
    private final AuthorizedFeatures authorizedFeatures;
    private final String company;
    private final CurrentPeriod currentPeriod;
    private final String countryCode;
    private final String email;
    private final String expiredScreenType;
    private final int id;
    private final boolean isEmailConfirmed;
    private final String now;
    private final boolean needToUpdateSubscription;
    private final String planType;
    private final boolean team;
    private final String teamDisplayName;
    private final boolean twoFactorAuth;
    private final Integer userId;
    private final String userType;
    private final FeatureToggles featureToggles;
    private final String updatedAt;
    private final String registeredAt;
    private final String fullName;
    private final boolean hasSso;
    private final Promotions promotions;
    private final boolean proMode;

    /**
     * The constructor stores each argument unchanged. Nested objects are kept by reference, so
     * they are only as immutable as their own classes.
     */
    public AccountResponse2(int id, Integer userId, String email, boolean isEmailConfirmed, boolean needToUpdateSubscription, boolean proMode, boolean twoFactorAuth, boolean team, FeatureToggles featureToggles, AuthorizedFeatures authorizedFeatures, String expiredScreenType, String updatedAt, String registeredAt, String now, String planType, String userType, String countryCode, CurrentPeriod currentPeriod, String fullName, String company, String address, String teamDisplayName, boolean hasSso, Promotions promotions) {
        // Only email, featureToggles, updatedAt, registeredAt, now, planType and userType are
        // checked, and a null among them throws before any field is set. authorizedFeatures,
        // currentPeriod, promotions and the optional strings accept null, and callers of their
        // getters must handle that.
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(featureToggles, "featureToggles");
        Intrinsics.checkNotNullParameter(updatedAt, "updatedAt");
        Intrinsics.checkNotNullParameter(registeredAt, "registeredAt");
        Intrinsics.checkNotNullParameter(now, "now");
        Intrinsics.checkNotNullParameter(planType, "planType");
        Intrinsics.checkNotNullParameter(userType, "userType");
        this.id = id;
        this.userId = userId;
        this.email = email;
        this.isEmailConfirmed = isEmailConfirmed;
        this.needToUpdateSubscription = needToUpdateSubscription;
        this.proMode = proMode;
        this.twoFactorAuth = twoFactorAuth;
        this.team = team;
        this.featureToggles = featureToggles;
        this.authorizedFeatures = authorizedFeatures;
        this.expiredScreenType = expiredScreenType;
        this.updatedAt = updatedAt;
        this.registeredAt = registeredAt;
        this.now = now;
        this.planType = planType;
        this.userType = userType;
        this.countryCode = countryCode;
        this.currentPeriod = currentPeriod;
        this.fullName = fullName;
        this.company = company;
        this.address = address;
        this.teamDisplayName = teamDisplayName;
        this.hasSso = hasSso;
        this.promotions = promotions;
    }

    /**
     * These getters return nullable values for authorizedFeatures, currentPeriod,
     * expiredScreenType, promotions and userId. The others return fields that the constructor
     * guaranteed non-null, or primitives.
     */
    public final AuthorizedFeatures getAuthorizedFeatures() {
        return this.authorizedFeatures;
    }

    public final CurrentPeriod getCurrentPeriod() {
        return this.currentPeriod;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getExpiredScreenType() {
        return this.expiredScreenType;
    }

    public final FeatureToggles getFeatureToggles() {
        return this.featureToggles;
    }

    public final boolean getHasSso() {
        return this.hasSso;
    }

    public final String getNow() {
        return this.now;
    }

    public final String getPlanType() {
        return this.planType;
    }

    public final boolean getProMode() {
        return this.proMode;
    }

    public final Promotions getPromotions() {
        return this.promotions;
    }

    public final boolean getTeam() {
        return this.team;
    }

    public final boolean getTwoFactorAuth() {
        return this.twoFactorAuth;
    }

    public final Integer getUserId() {
        return this.userId;
    }

    public final String getUserType() {
        return this.userType;
    }

    /**
     * The getter is named isEmailConfirmed to match its field, unlike the get-prefixed boolean
     * getters above it.
     */
    public final boolean isEmailConfirmed() {
        return this.isEmailConfirmed;
    }

    @Override
    public boolean equals(Object obj) {
        // The identity check short-circuits the long field-by-field comparison when an object is
        // compared with itself.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountResponse2)) {
            return false;
        }
        AccountResponse2 accountResponse2 = (AccountResponse2) obj;
        // Primitive fields use ==, the rest use the null-tolerant Intrinsics.areEqual, matching the null
        // guards in hashCode.
        return this.id == accountResponse2.id && Intrinsics.areEqual(this.userId, accountResponse2.userId) && Intrinsics.areEqual(this.email, accountResponse2.email) && this.isEmailConfirmed == accountResponse2.isEmailConfirmed && this.needToUpdateSubscription == accountResponse2.needToUpdateSubscription && this.proMode == accountResponse2.proMode && this.twoFactorAuth == accountResponse2.twoFactorAuth && this.team == accountResponse2.team && Intrinsics.areEqual(this.featureToggles, accountResponse2.featureToggles) && Intrinsics.areEqual(this.authorizedFeatures, accountResponse2.authorizedFeatures) && Intrinsics.areEqual(this.expiredScreenType, accountResponse2.expiredScreenType) && Intrinsics.areEqual(this.updatedAt, accountResponse2.updatedAt) && Intrinsics.areEqual(this.registeredAt, accountResponse2.registeredAt) && Intrinsics.areEqual(this.now, accountResponse2.now) && Intrinsics.areEqual(this.planType, accountResponse2.planType) && Intrinsics.areEqual(this.userType, accountResponse2.userType) && Intrinsics.areEqual(this.countryCode, accountResponse2.countryCode) && Intrinsics.areEqual(this.currentPeriod, accountResponse2.currentPeriod) && Intrinsics.areEqual(this.fullName, accountResponse2.fullName) && Intrinsics.areEqual(this.company, accountResponse2.company) && Intrinsics.areEqual(this.address, accountResponse2.address) && Intrinsics.areEqual(this.teamDisplayName, accountResponse2.teamDisplayName) && this.hasSso == accountResponse2.hasSso && Intrinsics.areEqual(this.promotions, accountResponse2.promotions);
    }

    @Override
    public int hashCode() {
        // The hash folds fields in constructor order using h = h * 31 + fieldHash. For example, id
        // 5 gives 155 here, a null userId adds 0, and the sum is then multiplied by 31 before
        // email's hash is added. Int arithmetic wraps silently on overflow. Any field added to
        // equals must also be added here, or equal objects could hash differently.
        int hashCode = Integer.hashCode(this.id) * 31;
        Integer userId = this.userId;
        // Fields that the constructor checked call hashCode directly without a null guard. A field
        // that became nullable would need the guarded form used for the later fields.
        int hashCode2 = ((((((((hashCode + (userId == null ? 0 : userId.hashCode())) * 31 + this.email.hashCode()) * 31 + Boolean.hashCode(this.isEmailConfirmed)) * 31 + Boolean.hashCode(this.needToUpdateSubscription)) * 31 + Boolean.hashCode(this.proMode)) * 31 + Boolean.hashCode(this.twoFactorAuth)) * 31 + Boolean.hashCode(this.team)) * 31 + this.featureToggles.hashCode()) * 31;
        AuthorizedFeatures authorizedFeatures = this.authorizedFeatures;
        int hashCode3 = (hashCode2 + (authorizedFeatures == null ? 0 : authorizedFeatures.hashCode())) * 31;
        String expiredScreenType = this.expiredScreenType;
        int hashCode4 = ((((((hashCode3 + (expiredScreenType == null ? 0 : expiredScreenType.hashCode())) * 31 + this.updatedAt.hashCode()) * 31 + this.registeredAt.hashCode()) * 31 + this.now.hashCode()) * 31 + this.planType.hashCode()) * 31 + this.userType.hashCode()) * 31;
        String countryCode = this.countryCode;
        int hashCode5 = (hashCode4 + (countryCode == null ? 0 : countryCode.hashCode())) * 31;
        CurrentPeriod currentPeriod = this.currentPeriod;
        int hashCode6 = (hashCode5 + (currentPeriod == null ? 0 : currentPeriod.hashCode())) * 31;
        String fullName = this.fullName;
        int hashCode7 = (hashCode6 + (fullName == null ? 0 : fullName.hashCode())) * 31;
        String company = this.company;
        int hashCode8 = (hashCode7 + (company == null ? 0 : company.hashCode())) * 31;
        String address = this.address;
        int hashCode9 = (hashCode8 + (address == null ? 0 : address.hashCode())) * 31;
        String teamDisplayName = this.teamDisplayName;
        // Boolean.hashCode yields 1231 for true and 1237 for false, so hasSso always changes the
        // hash.
        int hashCode10 = ((hashCode9 + (teamDisplayName == null ? 0 : teamDisplayName.hashCode())) * 31 + Boolean.hashCode(this.hasSso)) * 31;
        Promotions promotions = this.promotions;
        // Promotions is folded last, without a trailing multiply by 31, which matches the step
        // pattern of the earlier fields.
        return hashCode10 + (promotions != null ? promotions.hashCode() : 0);
    }

    @Override
    public String toString() {
        // The fields are copied into locals and then appended one by one. The output order is
        // constructor order, not declaration order.
        int id = this.id;
        Integer userId = this.userId;
        String email = this.email;
        boolean isEmailConfirmed = this.isEmailConfirmed;
        boolean needToUpdateSubscription = this.needToUpdateSubscription;
        boolean proMode = this.proMode;
        boolean twoFactorAuth = this.twoFactorAuth;
        boolean team = this.team;
        FeatureToggles featureToggles = this.featureToggles;
        AuthorizedFeatures authorizedFeatures = this.authorizedFeatures;
        String expiredScreenType = this.expiredScreenType;
        String updatedAt = this.updatedAt;
        String registeredAt = this.registeredAt;
        String now = this.now;
        String planType = this.planType;
        String userType = this.userType;
        String countryCode = this.countryCode;
        CurrentPeriod currentPeriod = this.currentPeriod;
        String fullName = this.fullName;
        String company = this.company;
        String address = this.address;
        String teamDisplayName = this.teamDisplayName;
        boolean hasSso = this.hasSso;
        Promotions promotions = this.promotions;
        // The printed label is AccountResponseGrpc, not the class name.
        StringBuilder sb2 = new StringBuilder("AccountResponseGrpc(id=");
        sb2.append(id);
        sb2.append(", userId=");
        sb2.append(userId);
        sb2.append(", email=");
        sb2.append(email);
        sb2.append(", isEmailConfirmed=");
        sb2.append(isEmailConfirmed);
        sb2.append(", needToUpdateSubscription=");
        sb2.append(needToUpdateSubscription);
        sb2.append(", proMode=");
        sb2.append(proMode);
        sb2.append(", twoFactorAuth=");
        sb2.append(twoFactorAuth);
        sb2.append(", team=");
        sb2.append(team);
        sb2.append(", featureToggles=");
        sb2.append(featureToggles);
        sb2.append(", authorizedFeatures=");
        sb2.append(authorizedFeatures);
        sb2.append(", expiredScreenType=");
        sb2.append(expiredScreenType);
        sb2.append(", updatedAt=");
        sb2.append(updatedAt);
        sb2.append(", registeredAt=");
        sb2.append(registeredAt);
        sb2.append(", now=");
        sb2.append(now);
        sb2.append(", planType=");
        sb2.append(planType);
        sb2.append(", userType=");
        sb2.append(userType);
        sb2.append(", countryCode=");
        sb2.append(countryCode);
        sb2.append(", currentPeriod=");
        sb2.append(currentPeriod);
        sb2.append(", fullName=");
        sb2.append(fullName);
        sb2.append(", company=");
        sb2.append(company);
        sb2.append(", address=");
        sb2.append(address);
        sb2.append(", teamDisplayName=");
        sb2.append(teamDisplayName);
        // The key is printed as hasSSO, while the field and getter use hasSso.
        sb2.append(", hasSSO=");
        sb2.append(hasSso);
        sb2.append(", promotions=");
        sb2.append(promotions);
        sb2.append(")");
        return sb2.toString();
    }
}
