/*
 * Classifies an array of sync conflicts by whether their entity type is RuleDBModel: one check
 * asks whether any conflict is a rule, the other whether every conflict is. Entity types are
 * compared as class objects through Intrinsics.areEqual.
 */
package app.accounts;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData;

import kotlin.jvm.internal.Intrinsics;

public final class SyncConflictRuleChecker {
    /**
     * Stops scanning at the first rule conflict; an empty array gives false.
     */
    public final boolean containsRuleEntity(ConflictsArgData[] conflicts) {
        Intrinsics.checkNotNullParameter(conflicts, "conflicts");
        boolean found = false;
        for (ConflictsArgData conflictsArgData : conflicts) {
            if (Intrinsics.areEqual(conflictsArgData.getEntityType(), RuleDBModel.class)) {
                found = true;
                break;
            }
        }
        return found;
    }

    // Also true for an empty array.
    public final boolean allRuleEntities(ConflictsArgData[] conflicts) {
        Intrinsics.checkNotNullParameter(conflicts, "conflicts");
        // The first non-rule conflict returns false without checking the rest.
        for (ConflictsArgData conflictsArgData : conflicts) {
            if (!Intrinsics.areEqual(conflictsArgData.getEntityType(), RuleDBModel.class)) {
                return false;
            }
        }
        return true;
    }
}
