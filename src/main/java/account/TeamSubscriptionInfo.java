/*
 * Immutable value object describing a team's subscription: plan names, five boolean flags, the
 * platform, a CurrentPeriod, a status and several time values held as plain strings. All fourteen
 * fields are set once by the constructor and take part in equals and hashCode, while only five of
 * them have getters here. No field is parsed or validated beyond the constructor's non-null
 * checks.
 */
package account;

import kotlin.jvm.internal.Intrinsics;

public final class TeamSubscriptionInfo {
    private final String planType;
    private final boolean refunded;
    private final boolean autoRenew;
    private final boolean revokable;
    private final boolean cancelable;
    private final boolean platformCancelable;
    private final String verbosePlanName;
    private final String platform;
    /**
     * updatedAt, validUntil, createdAt and now are stored exactly as received, with no date
     * parsing, so ordering them by time means parsing them at the caller.
     */
    private final String updatedAt;
    /**
     * Compared in equals through CurrentPeriod's own equals and hashed through its hashCode, so
     * those two must agree for this class to behave correctly in hash collections.
     */
    private final CurrentPeriod currentPeriod;
    private final String validUntil;
    private final String createdAt;
    private final String status;
    /**
     * Another string with no check on its form; two otherwise equal objects with different now
     * values are unequal.
     */
    private final String now;

    /**
     * Every String and currentPeriod argument is checked by Intrinsics.checkNotNullParameter, so none may be null; only the
     * booleans lack that check.
     */
    public TeamSubscriptionInfo(String planType, boolean refunded, boolean autoRenew, boolean revokable, boolean cancelable, boolean platformCancelable, String verbosePlanName, String platform, String updatedAt, CurrentPeriod currentPeriod, String validUntil, String createdAt, String status, String now) {
        Intrinsics.checkNotNullParameter(planType, "planType");
        Intrinsics.checkNotNullParameter(verbosePlanName, "verbosePlanName");
        Intrinsics.checkNotNullParameter(platform, "platform");
        Intrinsics.checkNotNullParameter(updatedAt, "updatedAt");
        Intrinsics.checkNotNullParameter(currentPeriod, "currentPeriod");
        Intrinsics.checkNotNullParameter(validUntil, "validUntil");
        Intrinsics.checkNotNullParameter(createdAt, "createdAt");
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(now, "now");
        this.planType = planType;
        this.refunded = refunded;
        this.autoRenew = autoRenew;
        this.revokable = revokable;
        this.cancelable = cancelable;
        this.platformCancelable = platformCancelable;
        this.verbosePlanName = verbosePlanName;
        this.platform = platform;
        this.updatedAt = updatedAt;
        this.currentPeriod = currentPeriod;
        this.validUntil = validUntil;
        this.createdAt = createdAt;
        this.status = status;
        this.now = now;
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }

    /**
     * Returns the stored CurrentPeriod reference itself, the same object that equals and hashCode
     * use.
     */
    public final CurrentPeriod getCurrentPeriod() {
        return this.currentPeriod;
    }

    public final String getPlatform() {
        return this.platform;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getValidUntil() {
        return this.validUntil;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance gives true; null or another type gives false; otherwise all fourteen
        // fields must match.
        if (this != obj) {
            if (obj instanceof TeamSubscriptionInfo) {
                TeamSubscriptionInfo teamSubscriptionInfo = (TeamSubscriptionInfo) obj;
                return Intrinsics.areEqual(this.planType, teamSubscriptionInfo.planType) && this.refunded == teamSubscriptionInfo.refunded && this.autoRenew == teamSubscriptionInfo.autoRenew && this.revokable == teamSubscriptionInfo.revokable && this.cancelable == teamSubscriptionInfo.cancelable && this.platformCancelable == teamSubscriptionInfo.platformCancelable && Intrinsics.areEqual(this.verbosePlanName, teamSubscriptionInfo.verbosePlanName) && Intrinsics.areEqual(this.platform, teamSubscriptionInfo.platform) && Intrinsics.areEqual(this.updatedAt, teamSubscriptionInfo.updatedAt) && Intrinsics.areEqual(this.currentPeriod, teamSubscriptionInfo.currentPeriod) && Intrinsics.areEqual(this.validUntil, teamSubscriptionInfo.validUntil) && Intrinsics.areEqual(this.createdAt, teamSubscriptionInfo.createdAt) && Intrinsics.areEqual(this.status, teamSubscriptionInfo.status) && Intrinsics.areEqual(this.now, teamSubscriptionInfo.now);
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Every reference field is dereferenced directly, relying on the constructor's checks.
        // Booleans add 1231 for true and 1237 for false, e.g. planType "a" (hash 97) with refunded
        // true begins as 97 * 31 + 1231 = 4238.
        return (((((((((((((((((((((((((this.planType.hashCode() * 31) + Boolean.hashCode(this.refunded)) * 31) + Boolean.hashCode(this.autoRenew)) * 31) + Boolean.hashCode(this.revokable)) * 31) + Boolean.hashCode(this.cancelable)) * 31) + Boolean.hashCode(this.platformCancelable)) * 31) + this.verbosePlanName.hashCode()) * 31) + this.platform.hashCode()) * 31) + this.updatedAt.hashCode()) * 31) + this.currentPeriod.hashCode()) * 31) + this.validUntil.hashCode()) * 31) + this.createdAt.hashCode()) * 31) + this.status.hashCode()) * 31) + this.now.hashCode();
    }

    @Override
    public String toString() {
        // Prints the platformCancelable value under the key reactivatable and uses the prefix
        // TeamSubscriptionResponseGrpc, both of which matter when reading logs.
        return "TeamSubscriptionResponseGrpc(planType=" + this.planType + ", refunded=" + this.refunded + ", autoRenew=" + this.autoRenew + ", revokable=" + this.revokable + ", cancelable=" + this.cancelable + ", reactivatable=" + this.platformCancelable + ", verbosePlanName=" + this.verbosePlanName + ", platform=" + this.platform + ", updatedAt=" + this.updatedAt + ", currentPeriod=" + this.currentPeriod + ", validUntil=" + this.validUntil + ", createdAt=" + this.createdAt + ", status=" + this.status + ", now=" + this.now + ")";
    }
}
