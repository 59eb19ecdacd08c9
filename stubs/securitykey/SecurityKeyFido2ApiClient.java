// Stands in for Play services' FIDO2 client (see com.google.android.gms.fido.Fido): a registration
// request gets a pending intent to the software security key's screen (SecurityKeyActivity), which
// is given the request; sign-in requests are not served.
package securitykey;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.fido.fido2.Fido2ApiClient;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SecurityKeyFido2ApiClient extends Fido2ApiClient {
    private final Context context;

    public SecurityKeyFido2ApiClient(Activity activity) {
        super(activity);
        this.context = activity.getApplicationContext();
    }

    public SecurityKeyFido2ApiClient(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    @Override
    public Task<PendingIntent> getRegisterPendingIntent(PublicKeyCredentialCreationOptions options) {
        Intent intent = new Intent(context, SecurityKeyActivity.class)
                .putExtra(SecurityKeyActivity.EXTRA_OPTIONS, options.serializeToBytes());
        return Tasks.forResult(PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public Task<PendingIntent> getSignPendingIntent(PublicKeyCredentialRequestOptions options) {
        return Tasks.forException(new UnsupportedOperationException("The security key stand-in only registers"));
    }
}
