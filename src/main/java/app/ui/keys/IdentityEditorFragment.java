package app.ui.keys;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Identity;

/** The editor of an identity, opened from the keychain; without an identity it makes a new one. */
public class IdentityEditorFragment extends Fragment {

    private Identity identity;

    public IdentityEditorFragment() {
        super(R.layout.simple_screen);
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
