/*
 * Reports whether any non-deleted SSH key in the local database carries a biometric alias. The
 * adapter is either injected or, through the defaults constructor, taken from the service
 * container.
 */
package app.sync2;

import app.di.ServiceContainer;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.Iterator;

/** @noinspection unused */
public final class BiometricKeyChecker {

    public boolean hasBiometricKeys() {
        Iterable items = sshKeyDBAdapter.getItemListWhichNotDeleted();
        // Throws if the adapter returns null instead of a list.
        Intrinsics.checkNotNull(items);
        Iterable keys = items;
        boolean count = false;
        // An empty collection returns false without iterating.
        if (keys instanceof Collection && ((Collection<?>) keys).isEmpty()) {
            return count;
        } else {
            Iterator<Object> keyIterator = keys.iterator();
            int biometricKeyCount = 0;
            while (keyIterator.hasNext()) {
                Object element = keyIterator.next();
                SshKeyDBModel sshKey = (SshKeyDBModel) element;
                String alias = sshKey.getBiometricAlias();
                boolean invoke = (alias != null);
                // Counts every key with a non-null alias instead of stopping at the first one. The
                // overflow call runs only if the count wraps past Integer.MAX_VALUE.
                if (invoke && ++biometricKeyCount < 0) {
                    CollectionsKt.throwCountOverflow();
                }
            }
            count = biometricKeyCount > 0;
        }
        return count;
    }

    private final SshKeyDBAdapter sshKeyDBAdapter;

    public BiometricKeyChecker(@NotNull SshKeyDBAdapter sshKeyDBAdapter) {
        Intrinsics.checkNotNullParameter(sshKeyDBAdapter, "sshKeyDBAdapter");
        this.sshKeyDBAdapter = sshKeyDBAdapter;
    }

    /**
     * When bit 0 of defaultsMask is set, the argument is ignored and the container's adapter is
     * used. Mask 1 with null gives the container adapter; mask 0 keeps the argument.
     */
    public BiometricKeyChecker(SshKeyDBAdapter sshKeyDBAdapter, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? ServiceContainer.getInstance().getSshKeyDBAdapter() : sshKeyDBAdapter);
    }

}
