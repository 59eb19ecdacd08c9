// Stands in for a FIDO2 security key and Play services' screen that talks to it: for the
// registration request it is given, it makes a P-256 credential (ES256) with a random credential
// id, and answers as Play services does: RESULT_OK with the PublicKeyCredential (an attestation
// response with "none" attestation) in FIDO2_CREDENTIAL_EXTRA. The private key stays in memory.
package securitykey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;

/**
 * Unlike a real security key, it ignores the requested algorithms, the excluded credentials and
 * the user-verification options, and always makes an ES256 credential. It sets user presence
 * without any touch, and the private key is dropped once register returns, so the credential can
 * never sign.
 */
public class SecurityKeyActivity extends Activity {
    public static final String EXTRA_OPTIONS = "security_key_options";
    private static final int FLAG_USER_PRESENT = 0x01;
    private static final int FLAG_ATTESTED_CREDENTIAL = 0x40;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PublicKeyCredentialCreationOptions options =
                    PublicKeyCredentialCreationOptions.deserializeFromBytes(getIntent().getByteArrayExtra(EXTRA_OPTIONS));
            setResult(RESULT_OK, new Intent().putExtra("FIDO2_CREDENTIAL_EXTRA", register(options).serializeToBytes()));
        } catch (Exception e) {
            // Any failure gives RESULT_CANCELED with no error extra, whereas Play services reports
            // errors in an error extra and uses RESULT_CANCELED only for a cancel.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static PublicKeyCredential register(PublicKeyCredentialCreationOptions options) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();
        ECPublicKey publicKey = (ECPublicKey) pair.getPublic();
        byte[] credentialId = new byte[32];
        new SecureRandom().nextBytes(credentialId);

        // The credential public key as COSE: kty EC2, alg ES256, crv P-256, x, y.
        ByteArrayOutputStream cose = new ByteArrayOutputStream();
        Cbor.map(cose, 5);
        Cbor.integer(cose, 1); Cbor.integer(cose, 2);
        Cbor.integer(cose, 3); Cbor.integer(cose, -7);
        Cbor.integer(cose, -1); Cbor.integer(cose, 1);
        Cbor.integer(cose, -2); Cbor.bytes(cose, coordinate(publicKey.getW().getAffineX()));
        Cbor.integer(cose, -3); Cbor.bytes(cose, coordinate(publicKey.getW().getAffineY()));

        ByteArrayOutputStream authData = new ByteArrayOutputStream();
        authData.write(MessageDigest.getInstance("SHA-256").digest(options.getRp().getId().getBytes(StandardCharsets.UTF_8)));
        authData.write(FLAG_USER_PRESENT | FLAG_ATTESTED_CREDENTIAL);
        // The signature counter is always zero and the AAGUID is all zero.
        authData.write(new byte[4]);
        authData.write(new byte[16]);
        authData.write(credentialId.length >> 8);
        authData.write(credentialId.length & 0xff);
        authData.write(credentialId);
        authData.write(cose.toByteArray());

        ByteArrayOutputStream attestation = new ByteArrayOutputStream();
        Cbor.map(attestation, 3);
        Cbor.text(attestation, "fmt"); Cbor.text(attestation, "none");
        Cbor.text(attestation, "attStmt"); Cbor.map(attestation, 0);
        Cbor.text(attestation, "authData"); Cbor.bytes(attestation, authData.toByteArray());

        String challenge = Base64.encodeToString(options.getChallenge(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // The origin is the bare RP id, where a browser or Play services would give a full origin
        // with a scheme.
        byte[] clientData = ("{\"type\":\"webauthn.create\",\"challenge\":\"" + challenge
                + "\",\"origin\":\"" + options.getRp().getId() + "\"}").getBytes(StandardCharsets.UTF_8);

        // Play services builds the response itself; its constructor is not public.
        Constructor<AuthenticatorAttestationResponse> constructor = AuthenticatorAttestationResponse.class
                .getDeclaredConstructor(byte[].class, byte[].class, byte[].class, String[].class);
        constructor.setAccessible(true);
        // Transports are always reported as usb.
        AuthenticatorAttestationResponse response = constructor.newInstance(credentialId, clientData,
                attestation.toByteArray(), new String[]{"usb"});
        return new PublicKeyCredential.Builder()
                .setId(Base64.encodeToString(credentialId, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING))
                .setRawId(credentialId)
                .setResponse(response)
                .build();
    }

    private static byte[] coordinate(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes.length == 32) {
            return bytes;
        }
        byte[] fixed = new byte[32];
        int length = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - length, fixed, 32 - length, length);
        return fixed;
    }

    /** The few CBOR items a registration needs (RFC 8949 major types 0, 1, 2, 3, 5). */
    private static final class Cbor {
        static void head(ByteArrayOutputStream out, int major, long value) {
            if (value < 24) {
                out.write(major << 5 | (int) value);
            } else if (value < 0x100) {
                out.write(major << 5 | 24);
                out.write((int) value);
            } else {
                out.write(major << 5 | 25);
                out.write((int) (value >> 8));
                out.write((int) value & 0xff);
            }
        }

        static void integer(ByteArrayOutputStream out, long value) {
            if (value >= 0) {
                head(out, 0, value);
            } else {
                head(out, 1, -1 - value);
            }
        }

        static void bytes(ByteArrayOutputStream out, byte[] value) {
            head(out, 2, value.length);
            out.write(value, 0, value.length);
        }

        static void text(ByteArrayOutputStream out, String value) {
            byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
            head(out, 3, utf8.length);
            out.write(utf8, 0, utf8.length);
        }

        static void map(ByteArrayOutputStream out, int pairs) {
            head(out, 5, pairs);
        }
    }
}
