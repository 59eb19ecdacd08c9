package account;

import unnamed.BulkAccountOuterClass;

public abstract class CurrentPeriodMapper {
    /**
     * Copies the wire period's bounds into the app model.
     */
    public static final CurrentPeriod toCurrentPeriod(BulkAccountOuterClass.CurrentPeriod currentPeriod) {
        return new CurrentPeriod(currentPeriod.getFrom(), currentPeriod.getUntil());
    }
}
