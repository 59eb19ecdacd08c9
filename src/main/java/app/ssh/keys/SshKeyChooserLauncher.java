/*
 * Opens the SSH key chooser screen for a result with request code 12. If external storage is not
 * mounted, it shows a long toast and stops instead. The result goes to the fragment when one was
 * given, otherwise to the context, which must then be an Activity.
 */
package app.ssh.keys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.keymanager.SshKeyChooserActivity;

public class SshKeyChooserLauncher {

	private Context context;
	private final Fragment fragment;

	/**
	 * The fragment may be null; only a null context is rejected.
	 */
	public SshKeyChooserLauncher(Context context, Fragment fragment) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		this.context = context;
		this.fragment = fragment;
	}

	private boolean isStorageMounted() {
		return Environment.getExternalStorageState().equals("mounted");
	}

	public void launchKeyChooser(boolean isCertificateOnly) {
		if (!isStorageMounted()) {
			Toast.makeText(context, context.getString(R.string.sd_card_not_available), Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(context, SshKeyChooserActivity.class);
		intent.setAction("android.intent.action.MAIN");
		// Passes isCertificateOnly to the chooser under the extra key is_only_certificate.
		intent.putExtra("is_only_certificate", isCertificateOnly);
		// Without a fragment, the context is cast to Activity, so a non-Activity context throws
		// ClassCastException.
		if (fragment == null){
			((Activity) context).startActivityForResult(intent, 12);
		} else {
			fragment.startActivityForResult(intent, 12);
		}
	}
}
