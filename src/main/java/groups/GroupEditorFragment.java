package groups;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

/** The editor of a host group, opened from the Hosts screen. */
public class GroupEditorFragment extends Fragment {

    private static final String ARG_GROUP_ID = "group_id";
    private static final String ARG_SSH_CONFIG_ID = "ssh_config_id";

    public GroupEditorFragment() {
        super(R.layout.simple_screen);
    }

    /** The group by its local id, with the id of the group's SSH settings (null for none). */
    public static GroupEditorFragment newInstance(long groupId, Long sshConfigId) {
        GroupEditorFragment fragment = new GroupEditorFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_GROUP_ID, groupId);
        if (sshConfigId != null) {
            args.putLong(ARG_SSH_CONFIG_ID, sshConfigId);
        }
        fragment.setArguments(args);
        return fragment;
    }
}
