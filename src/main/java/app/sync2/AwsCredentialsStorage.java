/*
 * Persists four credential strings in a key-value store as UTF-8 byte arrays under fixed keys, and
 * rebuilds a credentials model from them. Save, load and delete each touch the same four keys, so
 * a key changed in one method must be changed in all three.
 */
package app.sync2;

import app.keystore.KeyValueStorage;
import aws.ui.AwsCredentialsModel;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;

/** @noinspection unused*/
public final class AwsCredentialsStorage {

    public void deleteCredentials() {
        keyValueStorage.remove("613537C447A8182B3109229DB0C8");
        keyValueStorage.remove("61CEEB4A59130A82D768BC147474");
        keyValueStorage.remove("616613DFAC5909C21F86738B8D3A92E90C2F");
        keyValueStorage.remove("61A9B9029B489F613BFA9089891CE7E35377");
    }

    public @NotNull AwsCredentialsModel getCredentials() {
        // Each read uses an empty array as its default, and that array decodes to an empty string.
        byte[] accessKeyBytes = keyValueStorage.getByteArray("613537C447A8182B3109229DB0C8", new byte[0]);
        String accessKey = new String(accessKeyBytes, Charsets.UTF_8);
        byte[] secretTokenBytes = keyValueStorage.getByteArray("61CEEB4A59130A82D768BC147474", new byte[0]);
        String secretToken = new String(secretTokenBytes, Charsets.UTF_8);
        byte[] regionNameBytes = keyValueStorage.getByteArray("61A9B9029B489F613BFA9089891CE7E35377", new byte[0]);
        String regionName = new String(regionNameBytes, Charsets.UTF_8);
        byte[] bucketNameBytes = keyValueStorage.getByteArray("616613DFAC5909C21F86738B8D3A92E90C2F", new byte[0]);
        String bucketName = new String(bucketNameBytes, Charsets.UTF_8);
        // The constructor takes access key, secret, region and bucket in that order, which differs
        // from the read order above. The key read for each field must match the key
        // saveCredentials writes it under.
        return new AwsCredentialsModel(accessKey, secretToken, regionName, bucketName);
    }

    /**
     * Returns true when any one of the four fields has non-whitespace text, so a lone region name
     * counts as stored credentials.
     */
    public boolean hasCredentials() {
        AwsCredentialsModel cred = getCredentials();
        return !StringsKt.isBlank(cred.getAccessKeyId()) ||
                !StringsKt.isBlank(cred.getSecretToken()) ||
                !StringsKt.isBlank(cred.getRegionName()) ||
                !StringsKt.isBlank(cred.getSpecificBucketName());
    }

    /**
     * Each getter must return non-null, because getBytes on a null field throws
     * NullPointerException.
     */
    public void saveCredentials(@NotNull AwsCredentialsModel awsCredentials) {
        Intrinsics.checkNotNullParameter(awsCredentials, "awsCredentials");
        keyValueStorage.putByteArray("613537C447A8182B3109229DB0C8", awsCredentials.getAccessKeyId().getBytes(Charsets.UTF_8));
        keyValueStorage.putByteArray("61CEEB4A59130A82D768BC147474", awsCredentials.getSecretToken().getBytes(Charsets.UTF_8));
        keyValueStorage.putByteArray("61A9B9029B489F613BFA9089891CE7E35377", awsCredentials.getRegionName().getBytes(Charsets.UTF_8));
        keyValueStorage.putByteArray("616613DFAC5909C21F86738B8D3A92E90C2F", awsCredentials.getSpecificBucketName().getBytes(Charsets.UTF_8));
    }

    private final KeyValueStorage keyValueStorage;

    public AwsCredentialsStorage(KeyValueStorage keyValueStorage) {
        Intrinsics.checkNotNullParameter(keyValueStorage, "keyValueStorage");
        this.keyValueStorage = keyValueStorage;
    }
}
