/*
 * Generates an SSH key pair with the native Keygen library from the settings given at
 * construction, then stores and syncs it. generateSshKey maps the KeyType to a numeric index and
 * fills KeygenOptions with rounds, size or curve, and passphrase encoding. It accepts the result
 * only when both the public and the private key text are non-empty. A good key becomes an
 * SshKeyDBModel with a creation timestamp, is posted through the SSH key API adapter and is
 * followed by a full sync; otherwise null is returned.
 */
package app.ssh.keys;

import android.text.TextUtils;

import com.valmenex.termius.libtermius.Keygen;
import com.valmenex.termius.libtermius.SshKey;
import com.valmenex.termius.libtermius.wrappers.options.KeygenOptions;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import app.di.ServiceContainer;

import keytypes.KeyType;

import app.logging.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class SshKeyCreator {
    private String name;
    private String passphrase;
    private Integer bits;
    private KeyType keyType;
    private int rounds;
    private boolean shared;

    public SshKeyCreator(String name, String passphrase, Integer bits, KeyType keyType, int rounds, boolean shared) {
        this.name = name;
        this.passphrase = passphrase;
        this.bits = bits;
        this.keyType = keyType;
        this.rounds = rounds;
        this.shared = shared;
    }

    /**
     * Maps ECDSA sizes to curve names; for example, 384 gives "nistp384". Any other size yields an
     * empty string.
     */
    private String curveName(int keySize) {
        switch(keySize){
            case 256: return "nistp256";
            case 384: return "nistp384";
            case 521: return "nistp521";
            default: return "";
        }
    }

    /**
     * The index order is fixed by this chain: RSA 0, DSA 1, ECDSA 2, Ed25519 3, FidoKeyType 4,
     * FidoKeyTypes 5, and anything else, including UnknownKeyType, 6. applyKeySize reads these
     * same values back.
     */
    private int keyTypeIndex(KeyType keyType) {
        if (keyType instanceof KeyType.RsaKeyType) {
            return 0;
        } else if (keyType instanceof KeyType.DsaKeyType) {
            return 1;
        } else if (keyType instanceof KeyType.EcdsaKeyType) {
            return 2;
        } else if (keyType instanceof KeyType.Ed25519KeyType) {
            return 3;
        } else if (keyType instanceof KeyType.FidoKeyType) {
            return 4;
        } else if (keyType instanceof KeyType.FidoKeyTypes) {
            return 5;
        } else {
            return 6;
        }
    }

    /**
     * Only indices 0 and 1 take a bit count and only index 2 takes a curve; other types ignore
     * keySize. For example, ECDSA with 521 sets the curve to "nistp521".
     */
    private void applyKeySize(KeygenOptions options, int keySize) {
        switch (options.getKeyType()){
            case 0:
            case 1:
                options.setBits(keySize);
                break;
            case 2:
                options.setCurve(curveName(keySize));
                break;
        }
    }

    public SshKeyDBModel generateSshKey(Long encryptedWith) {
        String label = name;
        String passphrase = this.passphrase;
        // bits is unboxed here, outside the try block, so a null bit size throws
        // NullPointerException to the caller.
        int bitSize = bits;
        KeyType keyType = this.keyType;
        SshKeyDBModel sshKeyDBModel = null;
        String type = null;
        // UnknownKeyType leaves the stored type null.
        if (keyType != KeyType.UnknownKeyType.INSTANCE) {
            type = keyType.getName();
        }

        boolean success = false;
        SshKey keyPair = null;
        try {
            KeygenOptions options = new KeygenOptions();
            options.setKeyType(keyTypeIndex(keyType));
            options.setIncludePublicKey(true);

            // rounds is applied only for Ed25519; other types keep the default from the options.
            if (keyType == KeyType.Ed25519KeyType.INSTANCE){
                options.setRounds(rounds);
            }

            applyKeySize(options, bitSize);
            // Encoding 2 and the password are set only for a non-empty passphrase.
            if (!TextUtils.isEmpty(passphrase)) {
                options.setEncoding(2);
                options.setPassword(passphrase);
            }
            keyPair = Keygen.generateSshKey(options);
            success = !TextUtils.isEmpty(keyPair.getPublicKey()) && !TextUtils.isEmpty(keyPair.getPrivateKey());
            // A partial result counts as failure, so the model is never built from an empty key
            // string.
            if (!success) {
                keyPair = null;
            }
        } catch (Exception e) {
            Timber.e(e);
            ErrorLogger.INSTANCE.e(e);
        }

        if (success) {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = new Date();
            // The passphrase goes into the model only when shared was true at construction, while
            // the model's own shared flag is set from encryptedWith.
            sshKeyDBModel = new SshKeyDBModel(label, shared ? passphrase : null,
                    keyPair.getPrivateKey(), keyPair.getPublicKey(), type, formatter.format(date));
            sshKeyDBModel.setShared(encryptedWith != null);
            sshKeyDBModel.setEncryptedWith(encryptedWith);
            // The id returned by postItem is written back onto the model before the full sync
            // starts.
            sshKeyDBModel.setIdInDatabase(ServiceContainer.getInstance().getSshKeyApiAdapter().postItem(sshKeyDBModel));
            ServiceContainer.getInstance().getSyncServiceHelper()
                    .startFullSync();
        }
        return sshKeyDBModel;
    }
}
