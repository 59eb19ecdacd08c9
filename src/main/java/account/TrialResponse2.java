/*
 * Immutable record of a trial's state, built by TrialMapper. validUntil, createdAt and trialType
 * are required, while downgradedFrom may be null. All five fields take part in equality, hashing
 * and toString, but only validUntil has a getter.
 */
package account;

import kotlin.jvm.internal.Intrinsics;

public final class TrialResponse2 {
    private final String createdAt;
    private final String downgradedFrom;
    private final boolean isActive;
    private final String trialType;
    private final String validUntil;

    public TrialResponse2(boolean isActive, String validUntil, String createdAt, String downgradedFrom, String trialType) {
        Intrinsics.checkNotNullParameter(validUntil, "validUntil");
        Intrinsics.checkNotNullParameter(createdAt, "createdAt");
        Intrinsics.checkNotNullParameter(trialType, "trialType");
        this.isActive = isActive;
        this.validUntil = validUntil;
        this.createdAt = createdAt;
        this.downgradedFrom = downgradedFrom;
        this.trialType = trialType;
    }

    /**
     * This is the only accessor, so the other fields are visible only through equals, hashCode and
     * toString.
     */
    public final String getValidUntil() {
        return this.validUntil;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrialResponse2)) {
            return false;
        }
        TrialResponse2 trialResponse2 = (TrialResponse2) obj;
        return this.isActive == trialResponse2.isActive && Intrinsics.areEqual(this.validUntil, trialResponse2.validUntil) && Intrinsics.areEqual(this.createdAt, trialResponse2.createdAt) && Intrinsics.areEqual(this.downgradedFrom, trialResponse2.downgradedFrom) && Intrinsics.areEqual(this.trialType, trialResponse2.trialType);
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31 before adding the next field. With isActive true the first
        // term is 1231 * 31 = 38161, and validUntil's hash is then added.
        int hashCode = ((((Boolean.hashCode(this.isActive) * 31) + this.validUntil.hashCode()) * 31) + this.createdAt.hashCode()) * 31;
        String downgradedFrom = this.downgradedFrom;
        // A null downgradedFrom contributes 0 instead of throwing.
        return ((hashCode + (downgradedFrom == null ? 0 : downgradedFrom.hashCode())) * 31) + this.trialType.hashCode();
    }

    @Override
    public String toString() {
        // The printed label is TrialResponseGrpc, not the class name.
        return "TrialResponseGrpc(isActive=" + this.isActive + ", validUntil=" + this.validUntil + ", createdAt=" + this.createdAt + ", downgradedFrom=" + this.downgradedFrom + ", trialType=" + this.trialType + ')';
    }
}
