/*
 * Turns the wire bulk account into BulkAccountData by handing each part to its own mapper. The
 * team is optional on the wire, so it is mapped only when present and left null otherwise.
 */
package account;

import java.util.ArrayList;
import java.util.List;

import unnamed.BulkAccountV2OuterClass;

public final class BulkAccountMapper {
    private BulkAccountMapper() {
    }

    public static BulkAccountData map(BulkAccountV2OuterClass.BulkAccountV2 bulkAccount) {
        // Access objects are mapped one by one in wire order; an empty wire list gives an empty
        // list, not null.
        List<AccessObjectResponse> accessObjects = new ArrayList<>();
        for (BulkAccountV2OuterClass.AccessObject accessObject : bulkAccount.getAccessObjectsList()) {
            accessObjects.add(AccessObjectMapper.toAccessObject(accessObject));
        }
        return new BulkAccountData(
                AccountMapper.toAccount(bulkAccount.getAccount()),
                SubscriptionMapper.toSubscription(bulkAccount.getSubscription()),
                TrialMapper.toTrial(bulkAccount.getTrial()),
                bulkAccount.hasTeam() ? TeamInfoMapper.toTeamInfo(bulkAccount.getTeam()) : null,
                accessObjects);
    }
}
