/*
 * Reads the purchase processing screen's one required argument, an AcknowledgeSubscriptionInfo,
 * from a Bundle. The private constructor makes fromBundle the only way to build an instance.
 */
package navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.os.BundleCompat;

import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo;

/**
 * Holds the arguments of the purchase processing screen: the store purchase to acknowledge. The
 * argument is required, and a bundle without it is rejected.
 */
public class ProcessingPurchaseArgs implements androidx.navigation.NavArgs {
    private final AcknowledgeSubscriptionInfo purchasedSubscriptionInfo;

    private ProcessingPurchaseArgs(AcknowledgeSubscriptionInfo purchasedSubscriptionInfo) {
        this.purchasedSubscriptionInfo = purchasedSubscriptionInfo;
    }

    @NonNull
    public static ProcessingPurchaseArgs fromBundle(@NonNull Bundle bundle) {
        // Gives the bundle this class's loader before the Parcelable is read, so the app's class
        // can be recreated.
        bundle.setClassLoader(ProcessingPurchaseArgs.class.getClassLoader());
        AcknowledgeSubscriptionInfo info = BundleCompat.getParcelable(bundle, "purchasedSubscriptionInfo", AcknowledgeSubscriptionInfo.class);
        // Null means the key is missing or holds null. Either way the Bundle is rejected with
        // IllegalArgumentException.
        if (info == null) {
            throw new IllegalArgumentException("Required argument \"purchasedSubscriptionInfo\" is missing");
        }
        return new ProcessingPurchaseArgs(info);
    }

    @NonNull
    public AcknowledgeSubscriptionInfo getPurchasedSubscriptionInfo() {
        return purchasedSubscriptionInfo;
    }
}
