/*
 * Reads navigation arguments for a host selector screen from a Bundle into a map and exposes them
 * through typed getters. fromBundle is the only way to create an instance, and it either fills
 * both keys or throws, so the getters always find an entry. equals, hashCode and toString are
 * built from those getters.
 */
package app.ssh.keys;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.io.Serializable;
import java.util.HashMap;

public class SshKeyHostSelectorArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private SshKeyHostSelectorArgs() {
    }

    @SuppressWarnings("unchecked")
    public static SshKeyHostSelectorArgs fromBundle(@NonNull Bundle bundle) {
        SshKeyHostSelectorArgs __result = new SshKeyHostSelectorArgs();
        // The class loader is set first so the bundle can rebuild the SshKeyDBModel it holds.
        bundle.setClassLoader(SshKeyHostSelectorArgs.class.getClassLoader());
        if (bundle.containsKey("sshKeyModel")) {
            SshKeyDBModel sshKeyModel;
            // The check depends only on the SshKeyDBModel class, so it gives the same answer on
            // every call.
            if (Parcelable.class.isAssignableFrom(SshKeyDBModel.class)
                    || Serializable.class.isAssignableFrom(SshKeyDBModel.class)) {
                // A key that is present with a null value is stored as null, which is why equals
                // and hashCode test the model for null.
                sshKeyModel = (SshKeyDBModel) bundle.get("sshKeyModel");
            } else {
                throw new UnsupportedOperationException(SshKeyDBModel.class.getName()
                        + " must implement Parcelable or Serializable or must be an Enum.");
            }
            __result.arguments.put("sshKeyModel", sshKeyModel);
        } else {
            throw new IllegalArgumentException(
                    "Required argument \"sshKeyModel\" is missing and does not have an "
                            + "android:defaultValue");
        }
        if (bundle.containsKey("sshKeyEncryptedWith")) {
            long sshKeyEncryptedWith;
            sshKeyEncryptedWith = bundle.getLong("sshKeyEncryptedWith");
            __result.arguments.put("sshKeyEncryptedWith", sshKeyEncryptedWith);
        } else {
            // The default keeps getSshKeyEncryptedWith from unboxing a missing entry.
            __result.arguments.put("sshKeyEncryptedWith", -1024L);
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public long getSshKeyEncryptedWith() {
        return (long) arguments.get("sshKeyEncryptedWith");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public SshKeyDBModel getSshKeyModel() {
        return (SshKeyDBModel) arguments.get("sshKeyModel");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        SshKeyHostSelectorArgs that = (SshKeyHostSelectorArgs) object;
        if (arguments.containsKey("sshKeyModel") != that.arguments.containsKey("sshKeyModel")) {
            return false;
        }
        if (getSshKeyModel() != null ? !getSshKeyModel().equals(that.getSshKeyModel()) : that.getSshKeyModel() != null) {
            return false;
        }
        if (arguments.containsKey("sshKeyEncryptedWith") != that.arguments.containsKey("sshKeyEncryptedWith")) {
            return false;
        }
        return getSshKeyEncryptedWith() == that.getSshKeyEncryptedWith();
    }

    @Override
    public int hashCode() {
        // Example: a null model with the default -1024 gives 31*(0+31) = 961. Folding the long
        // gives 1023, because the low word 0xFFFFFC00 xor the high word 0xFFFFFFFF is 0x3FF. The
        // total is 1984.
        return 31 * ((getSshKeyModel() != null ? getSshKeyModel().hashCode() : 0) + 31)
                + (int) (getSshKeyEncryptedWith() ^ (getSshKeyEncryptedWith() >>> 32));
    }

    @Override
    public String toString() {
        return "SshKeyHostSelectorScreenArgs{"
                + "sshKeyModel=" + getSshKeyModel()
                + ", sshKeyEncryptedWith=" + getSshKeyEncryptedWith()
                + "}";
    }
}
