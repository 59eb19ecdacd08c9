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

import app.database.sync.GroupOpsKtKt;
import app.database.sync.GroupSaver;
import app.di.ServiceContainer;
import base.BaseEditorFragment;
import databinding.GroupEditorBinding;
import hosts.HostsFragment;
import kotlin.Unit;

/** The editor of a host group, opened from the Hosts screen: its name and the group it sits in. */
public class GroupEditorFragment extends BaseEditorFragment implements GroupSaver {

    private static final String ARG_GROUP_ID = "group_id";
    private static final String ARG_SSH_CONFIG_ID = "ssh_config_id";

    private GroupEditorBinding binding;
    private GroupDBModel group;
    private GroupDBModel parentGroup;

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

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = GroupEditorBinding.inflate(inflater, container, false);
        GroupDBAdapter groupDBAdapter = ServiceContainer.getInstance().getGroupDBAdapter();
        GroupOpsKtKt.loadGroupById(groupDBAdapter, requireArguments().getLong(ARG_GROUP_ID), loaded -> {
            if (loaded == null || binding == null) {
                return;
            }
            group = loaded;
            binding.groupTitleEdit.setText(loaded.getTitle());
            Long parentId = loaded.getParentGroupId();
            parentGroup = parentId == null ? null : groupDBAdapter.getItemByLocalId(parentId);
            showParent();
        });
        binding.parentGroup.setOnClickListener(v -> HostsFragment.chooseGroup(requireContext(), chosen -> {
            parentGroup = chosen;
            showParent();
        }));
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
        return TextUtils.isEmpty(binding.groupTitleEdit.getText());
    }

    @Override
    public void setupTextWatchers() {
    }

    @Override
    public void onSaveClick() {
        if (group == null) {
            return;
        }
        if (isContentEmpty()) {
            binding.groupTitleEdit.setError(getString(R.string.group_editor_title_required));
            return;
        }
        group.setTitle(binding.groupTitleEdit.getText().toString().trim());
        group.setParentGroupDBModel(parentGroup);
        if (parentGroup == null) {
            group.setParentGroupId(null);
        }
        GroupDBAdapter groupDBAdapter = ServiceContainer.getInstance().getGroupDBAdapter();
        GroupOpsKtKt.changeParentGroup(groupDBAdapter, group, () -> {
            GroupOpsKtKt.checkRepeatInNotDeleted(group, repeat -> {
                if (repeat) {
                    binding.groupTitleEdit.setError(getString(R.string.group_editor_title_repeat));
                } else {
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
        ServiceContainer.getInstance().getGroupApiAdapter().putItem(group);
        return group.getIdInDatabase();
    }

    @Override
    public Long insertGroup(@NonNull GroupDBModel group, @NonNull ChainingHost chainingHost) {
        return ServiceContainer.getInstance().getGroupApiAdapter().postItem(group);
    }

    @Override
    public void notifyParentChanged(Long parentGroupId) {
    }
}
