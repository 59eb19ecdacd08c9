package account;

import java.util.List;

/** The bulk account that comes with a successful sign-in, mapped to the app's models. */
public final class BulkAccountData {
    private final AccountResponse2 account;
    private final TeamSubscriptionInfo subscription;
    private final TrialResponse2 trial;
    private final TeamInfo team;
    private final List<AccessObjectResponse> accessObjects;

    public BulkAccountData(AccountResponse2 account, TeamSubscriptionInfo subscription, TrialResponse2 trial,
                           TeamInfo team, List<AccessObjectResponse> accessObjects) {
        this.account = account;
        this.subscription = subscription;
        this.trial = trial;
        this.team = team;
        this.accessObjects = accessObjects;
    }

    public AccountResponse2 getAccount() {
        return account;
    }

    public TeamSubscriptionInfo getSubscription() {
        return subscription;
    }

    public TrialResponse2 getTrial() {
        return trial;
    }

    /** Null when the account is in no team. */
    public TeamInfo getTeam() {
        return team;
    }

    public List<AccessObjectResponse> getAccessObjects() {
        return accessObjects;
    }
}
