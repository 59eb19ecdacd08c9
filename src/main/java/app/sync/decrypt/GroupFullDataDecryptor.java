/*
 * Decrypts GroupFullData by handing it, together with its class, to the wrapped Encryptor and
 * returning whatever that produces. The trailing Continuation and the Object result give the
 * method the shape Kotlin suspend functions take when called from Java.
 */
package app.sync.decrypt;

import app.sync.keys.Encryptor;

import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles {@link GroupFullData} decryption flow.
 */
public final class GroupFullDataDecryptor {

    private final Encryptor decryptor;

    public GroupFullDataDecryptor(Encryptor encryptor) {
        decryptor = encryptor;
    }

    @Nullable
    public Object decryptGroup(@NotNull GroupFullData groupFullData, @NotNull Continuation<? super GroupFullData> continuation) {
        return decryptor.decrypt(groupFullData, GroupFullData.class);
    }
}
