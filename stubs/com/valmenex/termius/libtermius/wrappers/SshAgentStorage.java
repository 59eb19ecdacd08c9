// Stand-in for the terminal library's agent key store: the keys offered through SSH agent
// forwarding, read with sshd's key parsers.
package com.valmenex.termius.libtermius.wrappers;

import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.common.util.security.SecurityUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

public final class SshAgentStorage {
    private final List<KeyPair> keys = new ArrayList<>();
    private final List<PublicKey> publicOnly = new ArrayList<>();

    /**
     * Adds a key; without a private key only the public key is offered (its signatures come
     * through SignRequest). Keys that can't be read are left out.
     */
    public synchronized void addKey(String publicKey, String privateKey, String passphrase) {
        try {
            if (privateKey != null && !privateKey.isEmpty()) {
                Iterable<KeyPair> pairs = SecurityUtils.loadKeyPairIdentities(null, NamedResource.ofName("agent"),
                        new ByteArrayInputStream(privateKey.getBytes(StandardCharsets.UTF_8)),
                        FilePasswordProvider.of(passphrase == null || passphrase.isEmpty() ? null : passphrase));
                if (pairs != null) {
                    for (KeyPair pair : pairs) {
                        keys.add(pair);
                    }
                }
            } else if (publicKey != null && !publicKey.isEmpty()) {
                publicOnly.add(PublicKeyEntry.parsePublicKeyEntry(publicKey.trim())
                        .resolvePublicKey(null, null, PublicKeyEntryResolver.IGNORING));
            }
        } catch (Exception ignored) {
            // an unreadable key is not offered
        }
    }

    public synchronized List<KeyPair> getKeyPairs() {
        return new ArrayList<>(keys);
    }

    public synchronized List<PublicKey> getPublicOnlyKeys() {
        return new ArrayList<>(publicOnly);
    }

    public synchronized void clear() {
        keys.clear();
        publicOnly.clear();
    }
}
