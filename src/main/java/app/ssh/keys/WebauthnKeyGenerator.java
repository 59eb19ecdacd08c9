/*
 * Turns a WebAuthn registration, made of the key info and the attestation object, into an SSH key
 * through the native Webauthn library, protected with the given passphrase. generateKey returns
 * the key only when both its public and private key text are non-blank. Every failure, whether
 * thrown or blank, ends in null, and thrown ones are logged.
 */
package app.ssh.keys;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valmenex.termius.libtermius.SKKeyInfo;
import com.valmenex.termius.libtermius.SshKey;
import com.valmenex.termius.libtermius.Webauthn;
import com.valmenex.termius.libtermius.wrappers.options.KeygenOptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.logging.ErrorLogger;

public final class WebauthnKeyGenerator {
    public static final Companion Companion = new Companion(null);

    @Nullable
    public final SshKey generateKey(@NonNull String passphrase, @NonNull SKKeyInfo keyInfo, @NonNull byte[] attestationObject) {
        Intrinsics.checkNotNullParameter(passphrase, "passphrase");
        Intrinsics.checkNotNullParameter(keyInfo, "keyInfo");
        Intrinsics.checkNotNullParameter(attestationObject, "attestationObject");

        SshKey sshKey = null;
        try {
            KeygenOptions keygenOptions = this.buildOptions(passphrase);
            SshKey generatedKey = Webauthn.generateKeyOnRegistration(keyInfo, attestationObject, keygenOptions);
            String publicKey = generatedKey.getPublicKey();
            // A null public key makes this check throw NullPointerException, which the catch below
            // turns into a logged null result.
            Intrinsics.checkNotNullExpressionValue(publicKey, "getPublicKey(...)");
            if (!StringsKt.isBlank(publicKey)) {
                String privateKey = generatedKey.getPrivateKey();
                Intrinsics.checkNotNullExpressionValue(privateKey, "getPrivateKey(...)");

                // A blank private key leaves sshKey null even when the public key was valid.
                if (!StringsKt.isBlank(privateKey)) {
                    sshKey = generatedKey;
                }
            }
        } catch (Exception e) {
            ErrorLogger.INSTANCE.e(e);
        }
        return sshKey;
    }

    @NonNull
    private KeygenOptions buildOptions(@NonNull String passphrase) {
        KeygenOptions keygenOptions = new KeygenOptions();
        keygenOptions.setPassword(passphrase);
        keygenOptions.setEncoding(5);
        return keygenOptions;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
