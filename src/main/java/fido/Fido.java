/*
 * Exposes static handles for a FIDO API and a factory that builds a FidoClient from a Context.
 */
package fido;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.fido.zzaa;
import com.google.android.gms.internal.fido.zzab;
import fidoclient.FidoClient;

public abstract class Fido {
    /**
     * Declared first because static fields initialize in order, and the Api below needs this key
     * to be non-null.
     */
    public static final Api.ClientKey clientKey = new Api.ClientKey();
    public static final Api u2fZeroPartyApi = new Api("Fido.U2F_ZERO_PARTY_API", new zzab(), clientKey);
    public static final zzaa u2fZeroPartyImpl = new zzaa();

    public static FidoClient createClient(Context context) {
        return new FidoClient(context);
    }
}
