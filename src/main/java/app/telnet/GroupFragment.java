/*
 * Group variant of the SSH config editor. It hands SshConfigEditorFragment the fixed label "group"
 * plus a GroupDBModel and answers true to isGroupEditor. After the parent's setupViews has run, it
 * hides the host-only part of the binding.
 */
package app.telnet;

import android.content.Context;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import databinding.SshConfigEditorBinding;

import remoteconnections.RemoteTerminalFragment;

import kotlin.jvm.internal.Intrinsics;

public final class GroupFragment extends SshConfigEditorFragment {
    public GroupFragment(Context context, RemoteTerminalFragment rootFragment, FragmentManager fragmentManager, ActivityResultLauncher activityLauncher, GroupDBModel model, SshConfigEditorBinding binding) {
        super(context, rootFragment, fragmentManager, activityLauncher, "group", model, binding);
        // These checks run only after super has already received the arguments, since the super
        // call must come first; model is not checked at all and reaches the parent as given.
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
        // Runs after the parent has built the views, then hides the host-only section, which
        // does not apply to a group.
        getBinding().hostOnlySection.setVisibility(View.GONE);
    }
}
