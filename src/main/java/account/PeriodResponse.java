/*
 * Immutable start/end string pair built by PeriodMapper. Both values are required and both take
 * part in equality, hashing and toString.
 */
package account;

import kotlin.jvm.internal.Intrinsics;

public final class PeriodResponse {
    private final String end;
    private final String start;

    public PeriodResponse(String start, String end) {
        Intrinsics.checkNotNullParameter(start, "start");
        Intrinsics.checkNotNullParameter(end, "end");
        this.start = start;
        this.end = end;
    }

    public final String getEnd() {
        return this.end;
    }

    public final String getStart() {
        return this.start;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PeriodResponse)) {
            return false;
        }
        PeriodResponse periodResponse = (PeriodResponse) obj;
        return Intrinsics.areEqual(this.start, periodResponse.start) && Intrinsics.areEqual(this.end, periodResponse.end);
    }

    @Override
    public int hashCode() {
        // For example, start "a" and end "b" give 97 * 31 + 98 = 3105. Swapping start and end
        // changes the hash.
        return (this.start.hashCode() * 31) + this.end.hashCode();
    }

    @Override
    public String toString() {
        // The printed label is AccessObjectPeriodResponseGrpc.
        return "AccessObjectPeriodResponseGrpc(start=" + this.start + ", end=" + this.end + ')';
    }
}
