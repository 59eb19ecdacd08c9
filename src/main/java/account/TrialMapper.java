/*
 * Converts a TrialV2 message into a TrialResponse2. It checks validUntil, createdAt and trialType
 * for null and copies isActive.
 */
package account;

import kotlin.jvm.internal.Intrinsics;
import unnamed.BulkAccountV2OuterClass;

public abstract class TrialMapper {
    public static final TrialResponse2 toTrial(BulkAccountV2OuterClass.TrialV2 trialV2) {
        Intrinsics.checkNotNullParameter(trialV2, "<this>");
        boolean isActive = trialV2.getIsActive();
        String validUntil = trialV2.getValidUntil();
        Intrinsics.checkNotNullExpressionValue(validUntil, "getValidUntil(...)");
        String createdAt = trialV2.getCreatedAt();
        Intrinsics.checkNotNullExpressionValue(createdAt, "getCreatedAt(...)");
        // downgradedFrom is not checked, and TrialResponse2 accepts null for it.
        String downgradedFrom = trialV2.getDowngradedFrom();
        String trialType = trialV2.getTrialType();
        Intrinsics.checkNotNullExpressionValue(trialType, "getTrialType(...)");
        return new TrialResponse2(isActive, validUntil, createdAt, downgradedFrom, trialType);
    }
}
