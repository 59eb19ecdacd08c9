/*
 * Edits one host group. onCreateView loads the group by its id and fills the title and parent,
 * then builds the SSH and Telnet sub-editors from stored settings or empty ones. The parent picker
 * updates both parentGroup and the base class's groupId, then refreshes the sub-editors so their
 * parent hints follow. onSaveClick checks the title, attaches the parent and moves the group under
 * it, then checks for a repeated title. It saves both configs and the group, and leaves on
 * success. As the GroupSaver, it passes updates and inserts to the group API adapter.
 */
package groups;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import app.database.sync.GroupOpsKtKt;
import app.database.sync.GroupSaver;
import app.di.ServiceContainer;
import app.telnet.GroupFragment;
import app.telnet.GroupSubFragment;
import databinding.GroupEditorBinding;
import hosts.HostsFragment;
import kotlin.Unit;
import remoteconnections.RemoteTerminalFragment;

/**
 * The editor of a host group, opened from the Hosts screen: its name, the group it sits in, and
 * below them the group's SSH (GroupFragment) and Telnet (GroupSubFragment) settings, whose hints
 * come from the parent group. It is an editor root as the host editor is.
 */
public class GroupEditorFragment extends RemoteTerminalFragment implements GroupSaver {

    /**
     * The group id is always put into the arguments. The SSH config id key exists only when the
     * caller passed one, so containsKey is what tells the two cases apart.
     */
    private static final String ARG_GROUP_ID = "group_id";
    private static final String ARG_SSH_CONFIG_ID = "ssh_config_id";

    /**
     * The binding is cleared in onDestroyView, and the load callback checks it before touching any
     * view.
     */
    private GroupEditorBinding binding;
    /**
     * group stays null until the load callback sets it, and onSaveClick does nothing while it is
     * null. parentGroup is null for the top level.
     */
    private GroupDBModel group;
    private GroupDBModel parentGroup;

    /** The group by its local id (0 for a new group), with the id of the group's SSH settings (null for none). */
    public static GroupEditorFragment newInstance(long groupId, Long sshConfigId) {
        GroupEditorFragment fragment = new GroupEditorFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_GROUP_ID, groupId);
        // A null sshConfigId leaves the key out, so onCreateView falls back to empty SSH settings.
        if (sshConfigId != null) {
            args.putLong(ARG_SSH_CONFIG_ID, sshConfigId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = GroupEditorBinding.inflate(inflater, container, false);
        GroupDBAdapter groupDBAdapter = ServiceContainer.getInstance().getGroupDBAdapter();
        // Both this callback and the parent picker end with showParent and refreshEditors, so the
        // label and the sub-editors' parent hints follow the current parent.
        GroupOpsKtKt.loadGroupById(groupDBAdapter, requireArguments().getLong(ARG_GROUP_ID), loaded -> {
            if (binding == null) {
                return;
            }
            // A view rebuilt after a picker keeps the title and parent picked before.
            if (group == null) {
                // No stored group by that id: the editor makes a new one.
                group = loaded != null ? loaded : new GroupDBModel();
                binding.groupTitleEdit.setText(group.getTitle());
                Long parentId = group.getParentGroupId();
                parentGroup = parentId == null ? null : groupDBAdapter.getItemByLocalId(parentId);
                // groupId holds the parent's local id, not the edited group's own id; the
                // sub-editor setup below reads it to find the parent it passes in.
                groupId = parentId;
            }
            showParent();
            refreshEditors();
        });
        binding.parentGroup.setOnClickListener(v -> HostsFragment.chooseGroup(requireContext(), chosen -> {
            parentGroup = chosen;
            showParent();
            // The "no group" choice arrives as null and clears groupId, so the sub-editors get no
            // parent.
            groupId = chosen == null ? null : chosen.getIdInDatabase();
            refreshEditors();
        }));
        // The stored row is read again directly, for its Telnet config id and its database id,
        // apart from the load callback.
        GroupDBModel stored = groupDBAdapter.getItemByLocalId(requireArguments().getLong(ARG_GROUP_ID));
        // The edited properties are fragment fields, so they outlive a rebuilt view, for example
        // after returning from a picker. They are only built when still null, which keeps edits
        // made before the rebuild.
        if (editedSshProperties == null) {
            // The SSH settings come from the id passed to newInstance, not from the stored group.
            // With no id, or no result for it, an empty SshProperties is used.
            SshProperties properties = requireArguments().containsKey(ARG_SSH_CONFIG_ID)
                    ? ServiceContainer.getInstance().getSyncRepository().toSshProperties(requireArguments().getLong(ARG_SSH_CONFIG_ID))
                    : null;
            editedSshProperties = properties != null ? properties : new SshProperties();
        }
        if (editedTelnetProperties == null) {
            TelnetProperties properties = stored != null && stored.getTelnetConfigId() != null
                    ? ServiceContainer.getInstance().getSyncRepository().toTelnetProperties(stored.getTelnetConfigId())
                    : null;
            editedTelnetProperties = properties != null ? properties : new TelnetProperties();
        }
        // The parent is looked up from groupId as it stands at this point; null gives the
        // sub-editors no parent.
        GroupDBModel parent = groupId == null ? null : groupDBAdapter.getItemByLocalId(groupId);
        sshConfigEditor = new GroupFragment(requireContext(), this, getParentFragmentManager(),
                activityLauncher, parent, binding.sshConfigEditor);
        sshConfigEditor.setProperties(editedSshProperties);
        sshConfigEditor.setCurrentHost(null);
        // A sub-editor state kept in the base class wins over the fragment's saved instance state.
        sshConfigEditor.create(sshEditorState != null ? sshEditorState : savedInstanceState);
        // The SSH editor gets the stored group's database id, or null when no stored row was
        // found.
        sshConfigEditor.onEntityIdChanged(stored != null ? stored.getIdInDatabase() : null);
        telnetEditor = new GroupSubFragment(requireContext(), this, getParentFragmentManager(), parent,
                binding.telnetConfigEditor);
        telnetEditor.setProperties(editedTelnetProperties);
        telnetEditor.create(telnetEditorState != null ? telnetEditorState : savedInstanceState);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that callbacks arriving later see null and return instead of touching a
        // destroyed view.
        binding = null;
    }

    private void showParent() {
        binding.parentGroup.setText(parentGroup == null ? getString(R.string.hosts_no_group) : parentGroup.getTitle());
    }

    @Override
    public int getTitleResId() {
        return R.string.group_editor_title;
    }

    @Override
    public boolean isContentEmpty() {
        // Only the title decides emptiness; onSaveClick uses this as its required-field check.
        return TextUtils.isEmpty(binding.groupTitleEdit.getText());
    }

    @Override
    public void setupTextWatchers() {
    }

    @Override
    public void onSaveClick() {
        // Nothing can be saved until the load callback has set group.
        if (group == null) {
            return;
        }
        if (isContentEmpty()) {
            binding.groupTitleEdit.setError(getString(R.string.group_editor_title_required));
            return;
        }
        group.setTitle(binding.groupTitleEdit.getText().toString().trim());
        group.setParentGroupDBModel(parentGroup);
        // With no parent, the parent id is cleared as well as the model, so a group moved to the
        // top level keeps no earlier parent id.
        if (parentGroup == null) {
            group.setParentGroupId(null);
        }
        GroupDBAdapter groupDBAdapter = ServiceContainer.getInstance().getGroupDBAdapter();
        // The order is fixed: the parent change is applied first, then the repeat check, and only
        // a title that isn't repeated reaches the config saves and saveGroup. Each lambda returns
        // Unit.INSTANCE because the Kotlin callbacks expect a Unit result.
        GroupOpsKtKt.changeParentGroup(groupDBAdapter, group, () -> {
            GroupOpsKtKt.checkRepeatInNotDeleted(group, repeat -> {
                if (repeat) {
                    binding.groupTitleEdit.setError(getString(R.string.group_editor_title_repeat));
                } else {
                    // The config ids returned by the saves are written onto the group before
                    // saveGroup, so the saved group refers to them.
                    group.setSshConfigId(saveSshConfig(sshConfigEditor.getPropertiesWithoutEmptyIdentity(), group.getSshConfigId()));
                    group.setTelnetConfigId(saveTelnetConfig(telnetEditor.getPropertiesWithoutIdentity(), group.getTelnetConfigId()));
                    // Success pops the back stack and leaves the editor; a failure shows the
                    // error's message in a toast and keeps the editor open.
                    GroupOpsKtKt.saveGroup(this, group, new ChainingHost(),
                            id -> getParentFragmentManager().popBackStack(),
                            error -> Toast.makeText(requireContext(), error.getMessage(), Toast.LENGTH_SHORT).show());
                }
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    @Override
    public Long updateGroup(@NonNull GroupDBModel group, @NonNull ChainingHost chainingHost) {
        // For an update, the group goes to putItem and its existing database id is returned
        // unchanged.
        ServiceContainer.getInstance().getGroupApiAdapter().putItem(group);
        return group.getIdInDatabase();
    }

    @Override
    public Long insertGroup(@NonNull GroupDBModel group, @NonNull ChainingHost chainingHost) {
        // For an insert, the id returned is whatever postItem gives for the new group.
        return ServiceContainer.getInstance().getGroupApiAdapter().postItem(group);
    }

    /**
     * Nothing is done here; the picker callback already refreshes the sub-editors when the parent
     * changes.
     */
    @Override
    public void notifyParentChanged(Long parentGroupId) {
    }
}
