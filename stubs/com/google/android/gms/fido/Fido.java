// Stands in for Google Play services' FIDO entry point (com.google.android.gms.fido.Fido of
// play-services-fido), whose clients talk to the Play services app, which this machine lacks: its
// FIDO2 client hands out the registration screen of a software security key
// (securitykey.SecurityKeyActivity) instead of Play services' own. This class comes first on the
// class path, so it replaces the library's; the extra names are the library's.
package com.google.android.gms.fido;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.fido.fido2.Fido2ApiClient;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import securitykey.SecurityKeyFido2ApiClient;

@SuppressWarnings("unchecked")
public class Fido {
    public static final String KEY_RESPONSE_EXTRA = "RESPONSE_EXTRA";
    public static final String FIDO2_KEY_RESPONSE_EXTRA = "FIDO2_RESPONSE_EXTRA";
    public static final String FIDO2_KEY_ERROR_EXTRA = "FIDO2_ERROR_EXTRA";
    public static final String FIDO2_KEY_CREDENTIAL_EXTRA = "FIDO2_CREDENTIAL_EXTRA";
    public static final String FIDO2_JSON_RESPONSE_EXTRA = "FIDO2_JSON_RESPONSE_EXTRA";
    public static final String FIDO_CREDENTIAL_JSON_EXTRA = "FIDO2_CREDENTIAL_JSON_EXTRA";

    private Fido() {
    }

    public static Fido2ApiClient getFido2ApiClient(Activity activity) {
        giveLibraryContext(activity);
        return new SecurityKeyFido2ApiClient(activity);
    }

    public static Fido2ApiClient getFido2ApiClient(Context context) {
        giveLibraryContext(context);
        return new SecurityKeyFido2ApiClient(context);
    }

    /**
     * On a device Play services' start-up hands the FIDO library the app's context
     * (PhenotypeContext.setContext); without it the library's (de)serialisation of FIDO2 requests
     * and credentials throws. This stand-in does it, into the library's own holder of that context.
     */
    private static void giveLibraryContext(Context context) {
        try {
            Field holder = Class.forName("com.google.android.gms.internal.fido.zzcm").getDeclaredField("zzc");
            holder.setAccessible(true);
            ((AtomicReference<Object>) holder.get(null)).compareAndSet(null, context.getApplicationContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
