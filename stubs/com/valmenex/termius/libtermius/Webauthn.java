// Stand-in for the terminal library's WebAuthn key builder: turns a security key's registration
// attestation (CBOR) into an OpenSSH FIDO key (sk-ecdsa-sha2-nistp256@openssh.com or
// sk-ssh-ed25519@openssh.com) whose private file holds the key handle, optionally encrypted
// (aes256-ctr, bcrypt KDF from sshd) with the options' password.
package com.valmenex.termius.libtermius;

import com.valmenex.termius.libtermius.wrappers.options.KeygenOptions;

import org.apache.sshd.common.config.keys.loader.openssh.kdf.BCrypt;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Webauthn {
    private static final String SK_ECDSA = "sk-ecdsa-sha2-nistp256@openssh.com";
    private static final String SK_ED25519 = "sk-ssh-ed25519@openssh.com";
    private static final int KDF_ROUNDS = 16;

    private Webauthn() {
    }

    public static SshKey generateKeyOnRegistration(SKKeyInfo keyInfo, byte[] attestationObject, KeygenOptions options) throws Exception {
        Object attestation = new Cbor(attestationObject).read();
        if (!(attestation instanceof Map) || !(((Map<?, ?>) attestation).get("authData") instanceof byte[])) {
            throw new IllegalArgumentException("No authData in the attestation");
        }
        byte[] authData = (byte[]) ((Map<?, ?>) attestation).get("authData");
        if (authData.length < 55 || (authData[32] & 0x40) == 0) {
            throw new IllegalArgumentException("No attested credential in authData");
        }
        int handleLength = ((authData[53] & 0xff) << 8) | (authData[54] & 0xff);
        byte[] keyHandle = Arrays.copyOfRange(authData, 55, 55 + handleLength);
        Cbor coseReader = new Cbor(authData);
        coseReader.position = 55 + handleLength;
        Map<?, ?> cose = (Map<?, ?>) coseReader.read();

        String application = keyInfo.getApplication() == null ? "ssh:" : keyInfo.getApplication();
        String type;
        ByteArrayOutputStream keyFields = new ByteArrayOutputStream();
        if (Long.valueOf(2).equals(cose.get(1L))) {
            type = SK_ECDSA;
            byte[] x = (byte[]) cose.get(-2L);
            byte[] y = (byte[]) cose.get(-3L);
            byte[] point = new byte[1 + x.length + y.length];
            point[0] = 4;
            System.arraycopy(x, 0, point, 1, x.length);
            System.arraycopy(y, 0, point, 1 + x.length, y.length);
            putString(keyFields, "nistp256".getBytes(StandardCharsets.US_ASCII));
            putString(keyFields, point);
        } else if (Long.valueOf(1).equals(cose.get(1L))) {
            type = SK_ED25519;
            putString(keyFields, (byte[]) cose.get(-2L));
        } else {
            throw new IllegalArgumentException("Unsupported credential key type " + cose.get(1L));
        }
        putString(keyFields, application.getBytes(StandardCharsets.UTF_8));

        ByteArrayOutputStream publicBlob = new ByteArrayOutputStream();
        putString(publicBlob, type.getBytes(StandardCharsets.US_ASCII));
        publicBlob.write(keyFields.toByteArray());
        byte[] blob = publicBlob.toByteArray();

        ByteArrayOutputStream secret = new ByteArrayOutputStream();
        int check = new SecureRandom().nextInt();
        putInt(secret, check);
        putInt(secret, check);
        putString(secret, type.getBytes(StandardCharsets.US_ASCII));
        secret.write(keyFields.toByteArray());
        secret.write(keyInfo.getFlags());
        putString(secret, keyHandle);
        putString(secret, new byte[0]);
        putString(secret, new byte[0]);

        String privateKey = privateKeyFile(blob, secret, options.getPassword());
        String publicKey = type + " " + Base64.getEncoder().encodeToString(blob);
        String fingerprint = "SHA256:" + Base64.getEncoder().withoutPadding()
                .encodeToString(MessageDigest.getInstance("SHA-256").digest(blob));
        return new SshKey(privateKey, publicKey, Keygen.typeCode(type), fingerprint);
    }

    private static String privateKeyFile(byte[] publicBlob, ByteArrayOutputStream secret, String password) throws Exception {
        boolean encrypt = password != null && !password.isEmpty();
        int block = encrypt ? 16 : 8;
        for (int pad = 1; secret.size() % block != 0; pad++) {
            secret.write(pad);
        }
        byte[] section = secret.toByteArray();
        ByteArrayOutputStream kdfOptions = new ByteArrayOutputStream();
        if (encrypt) {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            putString(kdfOptions, salt);
            putInt(kdfOptions, KDF_ROUNDS);
            byte[] keyAndIv = new byte[48];
            new BCrypt().pbkdf(password.getBytes(StandardCharsets.UTF_8), salt, KDF_ROUNDS, keyAndIv);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 32, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(keyAndIv, 32, 48)));
            section = cipher.doFinal(section);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write("openssh-key-v1\0".getBytes(StandardCharsets.US_ASCII));
        putString(file, (encrypt ? "aes256-ctr" : "none").getBytes(StandardCharsets.US_ASCII));
        putString(file, (encrypt ? "bcrypt" : "none").getBytes(StandardCharsets.US_ASCII));
        putString(file, kdfOptions.toByteArray());
        putInt(file, 1);
        putString(file, publicBlob);
        putString(file, section);
        String body = Base64.getMimeEncoder(70, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(file.toByteArray());
        return "-----BEGIN OPENSSH PRIVATE KEY-----\n" + body + "\n-----END OPENSSH PRIVATE KEY-----\n";
    }

    private static void putInt(ByteArrayOutputStream out, int value) throws IOException {
        new DataOutputStream(out).writeInt(value);
    }

    private static void putString(ByteArrayOutputStream out, byte[] value) throws IOException {
        putInt(out, value.length);
        out.write(value);
    }

    /** The few CBOR items an attestation holds: integers, byte and text strings, arrays, maps. */
    private static final class Cbor {
        private final byte[] data;
        int position;

        Cbor(byte[] data) {
            this.data = data;
        }

        Object read() {
            int initial = data[position++] & 0xff;
            int major = initial >> 5;
            long value = argument(initial & 0x1f);
            switch (major) {
                case 0:
                    return value;
                case 1:
                    return -1 - value;
                case 2:
                case 3:
                    byte[] bytes = Arrays.copyOfRange(data, position, position + (int) value);
                    position += (int) value;
                    return major == 2 ? bytes : new String(bytes, StandardCharsets.UTF_8);
                case 4:
                    List<Object> list = new ArrayList<>();
                    for (long i = 0; i < value; i++) {
                        list.add(read());
                    }
                    return list;
                case 5:
                    Map<Object, Object> map = new LinkedHashMap<>();
                    for (long i = 0; i < value; i++) {
                        Object key = read();
                        map.put(key, read());
                    }
                    return map;
                case 6:
                    return read();
                default:
                    return value == 21 ? Boolean.TRUE : value == 20 ? Boolean.FALSE : null;
            }
        }

        private long argument(int info) {
            if (info < 24) {
                return info;
            }
            int size = 1 << (info - 24);
            long value = 0;
            for (int i = 0; i < size; i++) {
                value = (value << 8) | (data[position++] & 0xff);
            }
            return value;
        }
    }
}
