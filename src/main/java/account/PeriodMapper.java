/*
 * Converts a Period message into a PeriodResponse by copying its start and end strings, and throws
 * at once if either getter returns null.
 */
package account;

import kotlin.jvm.internal.Intrinsics;
import unnamed.BulkAccountV2OuterClass;

public abstract class PeriodMapper {
    public static final PeriodResponse toPeriod(BulkAccountV2OuterClass.Period period) {
        Intrinsics.checkNotNullParameter(period, "<this>");
        String start = period.getStart();
        Intrinsics.checkNotNullExpressionValue(start, "getStart(...)");
        String end = period.getEnd();
        Intrinsics.checkNotNullExpressionValue(end, "getEnd(...)");
        return new PeriodResponse(start, end);
    }
}
