package app.telnet;

import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import databinding.HostEditorBinding;

import editor.EditorRootFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Group variant of the SSH config editor, passing "group" as the editor kind to the parent.
 */
public final class GroupFragment extends SshConfigEditorFragment {
    public GroupFragment(Context context, EditorRootFragment rootFragment, FragmentManager fragmentManager, ActivityResultLauncher activityLauncher, GroupDBModel model, HostEditorBinding binding) {
        super(context, rootFragment, fragmentManager, activityLauncher, "group", model, binding);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(rootFragment, "rootFragment");
        Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
        Intrinsics.checkNotNullParameter(activityLauncher, "activityLauncher");
        Intrinsics.checkNotNullParameter(binding, "binding");
    }

    @Override
    protected boolean isGroupEditor() {
        return true;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Runs after the parent has built the views, then hides (8 is View.GONE) the host-only
        // section, which does not apply to a group.
        getBinding().hostOnlySection.setVisibility(8);
    }
}
