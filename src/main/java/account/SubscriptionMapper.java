/*
 * Converts a SubscriptionV2 message into a TeamSubscriptionInfo. It reads the plan type and status
 * enums as their constant names and copies the five boolean flags and the string fields. The
 * nested current period is converted by CurrentPeriodMapper. Every string field is null-checked
 * here, so a missing one throws before construction.
 */
package account;

import kotlin.jvm.internal.Intrinsics;
import unnamed.BulkAccountOuterClass;
import unnamed.BulkAccountV2OuterClass;

public abstract class SubscriptionMapper {
    public static final TeamSubscriptionInfo toSubscription(BulkAccountV2OuterClass.SubscriptionV2 subscriptionV2) {
        Intrinsics.checkNotNullParameter(subscriptionV2, "<this>");
        // name() stores the enum constant's declared name, so the result carries text rather than
        // the enum itself.
        String planType = subscriptionV2.getPlanType().name();
        boolean refunded = subscriptionV2.getRefunded();
        boolean autoRenew = subscriptionV2.getAutoRenew();
        boolean revokable = subscriptionV2.getRevokable();
        boolean cancelable = subscriptionV2.getCancelable();
        boolean reactivatable = subscriptionV2.getReactivatable();
        String verbosePlanName = subscriptionV2.getVerbosePlanName();
        Intrinsics.checkNotNullExpressionValue(verbosePlanName, "getVerbosePlanName(...)");
        String platform = subscriptionV2.getPlatform();
        Intrinsics.checkNotNullExpressionValue(platform, "getPlatform(...)");
        String updatedAt = subscriptionV2.getUpdatedAt();
        Intrinsics.checkNotNullExpressionValue(updatedAt, "getUpdatedAt(...)");
        BulkAccountOuterClass.CurrentPeriod currentPeriod = subscriptionV2.getCurrentPeriod();
        Intrinsics.checkNotNullExpressionValue(currentPeriod, "getCurrentPeriod(...)");
        // The nested period is mapped first, so a failure inside CurrentPeriodMapper also aborts
        // this conversion.
        CurrentPeriod mappedCurrentPeriod = CurrentPeriodMapper.toCurrentPeriod(currentPeriod);
        String validUntil = subscriptionV2.getValidUntil();
        Intrinsics.checkNotNullExpressionValue(validUntil, "getValidUntil(...)");
        String createdAt = subscriptionV2.getCreatedAt();
        Intrinsics.checkNotNullExpressionValue(createdAt, "getCreatedAt(...)");
        String status = subscriptionV2.getStatus().name();
        String now = subscriptionV2.getNow();
        Intrinsics.checkNotNullExpressionValue(now, "getNow(...)");
        // The constructor is positional, with adjacent booleans and Strings. The argument order
        // must match TeamSubscriptionInfo's parameter list exactly.
        return new TeamSubscriptionInfo(planType, refunded, autoRenew, revokable, cancelable, reactivatable, verbosePlanName, platform, updatedAt, mappedCurrentPeriod, validUntil, createdAt, status, now);
    }
}
