package account;

import kotlin.jvm.internal.Intrinsics;
import unnamed.BulkAccountV2OuterClass;

public abstract class AccessObjectMapper {
    /**
     * The title is required and is checked before construction.
     */
    public static final AccessObjectResponse toAccessObject(BulkAccountV2OuterClass.AccessObject accessObject) {
        Intrinsics.checkNotNullParameter(accessObject, "<this>");
        // An absent period maps to a null PeriodResponse instead of failing, which the response model
        // permits.
        PeriodResponse periodResponse = accessObject.hasPeriod() ? PeriodMapper.toPeriod(accessObject.getPeriod()) : null;
        String title = accessObject.getTitle();
        Intrinsics.checkNotNullExpressionValue(title, "getTitle(...)");
        return new AccessObjectResponse(periodResponse, title);
    }
}
