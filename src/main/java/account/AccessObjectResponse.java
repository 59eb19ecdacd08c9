/*
 * Immutable pair of an optional period and a required title that AccessObjectMapper builds from an
 * AccessObject message. Equality, hash and text output all depend on both fields, and a null
 * period is accepted throughout.
 */
package account;

import kotlin.jvm.internal.Intrinsics;

public final class AccessObjectResponse {
    private final PeriodResponse period;
    private final String title;

    public AccessObjectResponse(PeriodResponse periodResponse, String title) {
        // Title is required and throws at once when null, while the period may be null.
        Intrinsics.checkNotNullParameter(title, "title");
        this.period = periodResponse;
        this.title = title;
    }

    public final PeriodResponse getPeriod() {
        return this.period;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccessObjectResponse)) {
            return false;
        }
        AccessObjectResponse accessObjectResponse = (AccessObjectResponse) obj;
        return Intrinsics.areEqual(this.period, accessObjectResponse.period) && Intrinsics.areEqual(this.title, accessObjectResponse.title);
    }

    @Override
    public int hashCode() {
        PeriodResponse periodResponse = this.period;
        // A null period contributes 0, so the result is just the title's hash.
        return ((periodResponse == null ? 0 : periodResponse.hashCode()) * 31) + this.title.hashCode();
    }

    @Override
    public String toString() {
        PeriodResponse periodResponse = this.period;
        String title = this.title;
        // The printed label is AccessObjectResponseGrpc rather than the class name.
        return "AccessObjectResponseGrpc(period=" + periodResponse + ", title=" + title + ")";
    }
}
