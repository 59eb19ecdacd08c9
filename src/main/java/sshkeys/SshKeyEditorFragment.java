package sshkeys;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

import app.ssh.keys.SshKeyItem;

/** The editor of an SSH key, opened from the keychain; without a key it makes a new one. */
public class SshKeyEditorFragment extends Fragment {

    private SshKeyItem key;

    public SshKeyEditorFragment() {
        super(R.layout.simple_screen);
    }

    public void setKey(SshKeyItem key) {
        this.key = key;
    }
}
