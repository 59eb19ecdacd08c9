// Stand-in for the terminal library's native Keygen: SSH key generation, parsing and conversion
// (RSA, DSA, ECDSA, Ed25519; OpenSSH, PEM and PuTTY formats, passphrases) handed to Apache MINA
// sshd (sshd-common, sshd-putty) with BouncyCastle for Ed25519.
package com.valmenex.termius.libtermius;

import com.valmenex.termius.libtermius.wrappers.options.KeygenOptions;

import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.OpenSshCertificate;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyEncryptionContext;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.apache.sshd.common.util.security.SecurityUtils;
import org.apache.sshd.putty.PuttyKeyUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Iterator;
import java.util.Locale;

public final class Keygen {
    private static final String PUTTY_HEADER = "PuTTY-User-Key-File-";
    private static final String OPENSSH_HEADER = "-----BEGIN OPENSSH PRIVATE KEY-----";
    private static final byte[] OPENSSH_MAGIC = "openssh-key-v1\0".getBytes(StandardCharsets.US_ASCII);

    private Keygen() {
    }

    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static SshKey generateSshKey(KeygenOptions options) throws Exception {
        KeyPair pair;
        switch (options.getKeyType()) {
            case 0:
                pair = KeyUtils.generateKeyPair(KeyPairType.RSA, options.getBits() > 0 ? options.getBits() : 3072);
                break;
            case 1:
                pair = KeyUtils.generateKeyPair(KeyPairType.DSA, options.getBits() > 0 ? options.getBits() : 1024);
                break;
            case 2:
                pair = KeyUtils.generateKeyPair(ecdsaType(options.getCurve()), curveBits(options.getCurve()));
                break;
            case 3:
                pair = KeyUtils.generateKeyPair(KeyPairType.ED25519, 256);
                break;
            default:
                // security-key (FIDO) pairs live on the authenticator: see Webauthn
                throw new IllegalArgumentException("Key type " + options.getKeyType() + " can't be generated here");
        }
        return toSshKey(pair, options.getPassword(), options.getRounds(), options.getIncludePublicKey());
    }

    public static boolean checkPrivateKeyIsPuttyKey(String privateKey) {
        return privateKey != null && privateKey.trim().startsWith(PUTTY_HEADER);
    }

    public static boolean checkPuttyKeyIsEncrypted(String privateKey) {
        if (!checkPrivateKeyIsPuttyKey(privateKey)) {
            return false;
        }
        for (String line : privateKey.split("\r?\n")) {
            if (line.startsWith("Encryption:")) {
                return !"none".equals(line.substring("Encryption:".length()).trim());
            }
        }
        return false;
    }

    /** The PuTTY key as an unencrypted OpenSSH key; null when it can't be read. */
    public static SshKey generateSshKeyFromPuttyKey(String privateKey, String passphrase, boolean isEncrypted) {
        try {
            KeyPair pair = first(PuttyKeyUtils.DEFAULT_INSTANCE.loadKeyPairs(null, NamedResource.ofName("putty"),
                    FilePasswordProvider.of(isEncrypted ? passphrase : null), privateKey));
            return pair == null ? null : toSshKey(pair, null, 0, true);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads the key with the old passphrase and writes it with the new one (none when empty). */
    public static SshKey resetPrivateKeyPassword(String privateKey, String oldPassphrase, String newPassphrase) {
        try {
            KeyPair pair = load(privateKey, oldPassphrase);
            return pair == null ? null : toSshKey(pair, newPassphrase, 0, true);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean checkPrivateKeyEncrypted(String privateKey) {
        if (privateKey == null) {
            return false;
        }
        if (checkPrivateKeyIsPuttyKey(privateKey)) {
            return checkPuttyKeyIsEncrypted(privateKey);
        }
        if (privateKey.contains(OPENSSH_HEADER)) {
            ByteArrayBuffer buffer = openSshBody(privateKey);
            return buffer != null && !"none".equals(buffer.getString());
        }
        return privateKey.contains("Proc-Type: 4,ENCRYPTED") || privateKey.contains("BEGIN ENCRYPTED PRIVATE KEY");
    }

    /** True when the passphrase opens the key (an unencrypted key opens with any). */
    public static boolean checkPrivateKeyEncryptedWithPassword(String privateKey, String passphrase) {
        try {
            return load(privateKey, passphrase) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** True for an OpenSSH or PEM private key that parses, encrypted ones included. */
    public static boolean validatePrivateKeyFormat(String privateKey) {
        if (privateKey == null || checkPrivateKeyIsPuttyKey(privateKey)) {
            return false;
        }
        if (checkPrivateKeyEncrypted(privateKey)) {
            return privateKey.contains(OPENSSH_HEADER) ? getKeyTypeFromPrivateKey(privateKey) >= 0
                    : privateKey.contains("-----END ");
        }
        return checkPrivateKeyEncryptedWithPassword(privateKey, null);
    }

    /** Type code of the private key (see SshKey.getType), read without the passphrase where the format allows. */
    public static int getKeyTypeFromPrivateKey(String privateKey) {
        if (privateKey == null) {
            return -1;
        }
        String text = privateKey.trim();
        if (checkPrivateKeyIsPuttyKey(text)) {
            String first = text.split("\r?\n", 2)[0];
            return typeCode(first.substring(first.indexOf(':') + 1).trim());
        }
        if (text.contains(OPENSSH_HEADER)) {
            ByteArrayBuffer buffer = openSshBody(text);
            if (buffer == null) {
                return -1;
            }
            try {
                buffer.getString(); // cipher
                buffer.getString(); // kdf
                buffer.getBytes(); // kdf options
                if (buffer.getInt() < 1) {
                    return -1;
                }
                return typeCode(new ByteArrayBuffer(buffer.getBytes()).getString());
            } catch (RuntimeException e) {
                return -1;
            }
        }
        if (text.contains("BEGIN RSA PRIVATE KEY")) {
            return 0;
        } else if (text.contains("BEGIN DSA PRIVATE KEY")) {
            return 1;
        } else if (text.contains("BEGIN EC PRIVATE KEY")) {
            return 2;
        }
        try {
            KeyPair pair = load(text, null);
            return pair == null ? -1 : typeCode(KeyUtils.getKeyType(pair));
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean checkPublicKeyIsCertificate(String publicKey) {
        return parsePublicKey(publicKey) instanceof OpenSshCertificate;
    }

    /** Null when the text isn't a certificate, or isn't one for the given public key line. */
    public static SshCertificateInfo generateSshCertificateInfo(String certificate, String publicKey) {
        PublicKey key = parsePublicKey(certificate);
        if (!(key instanceof OpenSshCertificate)) {
            return null;
        }
        OpenSshCertificate cert = (OpenSshCertificate) key;
        if (publicKey != null) {
            PublicKey expected = parsePublicKey(publicKey);
            if (expected == null || !KeyUtils.compareKeys(expected, cert.getCertPubKey())) {
                return null;
            }
        }
        return new SshCertificateInfo(cert.getValidBefore());
    }

    /** The "type base64" public key line of a DER (X.509 SubjectPublicKeyInfo) public key. */
    public static String generateSshKeyFromDERPublicKey(byte[] der) throws Exception {
        String[] algorithms = {"EC", "RSA", "Ed25519"};
        for (String algorithm : algorithms) {
            try {
                PublicKey key = KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(der));
                return PublicKeyEntry.toString(key);
            } catch (java.security.spec.InvalidKeySpecException ignored) {
                // try the next algorithm
            }
        }
        throw new IllegalArgumentException("Unsupported public key");
    }

    static SshKey toSshKey(KeyPair pair, String passphrase, int rounds, boolean includePublicKey) throws Exception {
        OpenSSHKeyEncryptionContext context = null;
        if (passphrase != null && !passphrase.isEmpty()) {
            context = new OpenSSHKeyEncryptionContext();
            context.setPassword(passphrase);
            context.setCipherName("AES");
            context.setCipherType("256");
            context.setCipherMode("CTR");
            if (rounds > 0) {
                context.setKdfRounds(rounds);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(pair, "", context, out);
        String publicKey = includePublicKey ? PublicKeyEntry.toString(pair.getPublic()) : "";
        return new SshKey(out.toString(StandardCharsets.US_ASCII.name()), publicKey,
                typeCode(KeyUtils.getKeyType(pair)), KeyUtils.getFingerPrint(pair.getPublic()));
    }

    static KeyPair load(String privateKey, String passphrase) throws Exception {
        FilePasswordProvider password = FilePasswordProvider.of(passphrase == null || passphrase.isEmpty() ? null : passphrase);
        if (checkPrivateKeyIsPuttyKey(privateKey)) {
            return first(PuttyKeyUtils.DEFAULT_INSTANCE.loadKeyPairs(null, NamedResource.ofName("putty"), password, privateKey));
        }
        return first(SecurityUtils.loadKeyPairIdentities(null, NamedResource.ofName("key"),
                new ByteArrayInputStream(privateKey.getBytes(StandardCharsets.UTF_8)), password));
    }

    static int typeCode(String keyType) {
        if (keyType == null) {
            return -1;
        }
        String type = keyType.toLowerCase(Locale.ROOT);
        if (type.startsWith("sk-ecdsa")) {
            return 4;
        } else if (type.startsWith("sk-ssh-ed25519")) {
            return 5;
        } else if (type.startsWith("ssh-rsa") || type.startsWith("rsa-sha2")) {
            return 0;
        } else if (type.startsWith("ssh-dss")) {
            return 1;
        } else if (type.startsWith("ecdsa-sha2")) {
            return 2;
        } else if (type.startsWith("ssh-ed25519")) {
            return 3;
        }
        return -1;
    }

    private static PublicKey parsePublicKey(String line) {
        if (line == null || line.trim().isEmpty()) {
            return null;
        }
        try {
            return PublicKeyEntry.parsePublicKeyEntry(line.trim()).resolvePublicKey(null, null, PublicKeyEntryResolver.IGNORING);
        } catch (Exception e) {
            return null;
        }
    }

    /** The openssh-key-v1 body after its magic, or null. */
    private static ByteArrayBuffer openSshBody(String privateKey) {
        int start = privateKey.indexOf(OPENSSH_HEADER) + OPENSSH_HEADER.length();
        int end = privateKey.indexOf("-----END", start);
        if (end < 0) {
            return null;
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(privateKey.substring(start, end));
            if (data.length < OPENSSH_MAGIC.length) {
                return null;
            }
            for (int i = 0; i < OPENSSH_MAGIC.length; i++) {
                if (data[i] != OPENSSH_MAGIC[i]) {
                    return null;
                }
            }
            return new ByteArrayBuffer(data, OPENSSH_MAGIC.length, data.length - OPENSSH_MAGIC.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static KeyPair first(Iterable<KeyPair> pairs) {
        if (pairs == null) {
            return null;
        }
        Iterator<KeyPair> iterator = pairs.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    private static String ecdsaType(String curve) {
        return "ecdsa-sha2-" + (curve == null || curve.isEmpty() ? "nistp256" : curve);
    }

    private static int curveBits(String curve) {
        if ("nistp384".equals(curve)) {
            return 384;
        } else if ("nistp521".equals(curve)) {
            return 521;
        }
        return 256;
    }

    private static final class KeyPairType {
        static final String RSA = "ssh-rsa";
        static final String DSA = "ssh-dss";
        static final String ED25519 = "ssh-ed25519";
    }
}
