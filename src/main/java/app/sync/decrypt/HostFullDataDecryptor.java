/*
 * Decrypts HostFullData by handing it, together with its class, to the wrapped Encryptor and
 * returning whatever that produces. The trailing Continuation and the Object result give the
 * method the shape Kotlin suspend functions take when called from Java.
 */
package app.sync.decrypt;

import app.sync.keys.Encryptor;

import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles {@link HostFullData} decryption flow.
 */
public final class HostFullDataDecryptor {

    private final Encryptor decryptor;

    public HostFullDataDecryptor(Encryptor encryptor) {
        this.decryptor = encryptor;
    }

    @Nullable
    public Object decryptHost(@NotNull HostFullData hostFullData, @NotNull Continuation<? super HostFullData> continuation) {
        return decryptor.decrypt(hostFullData, HostFullData.class);
    }
}
