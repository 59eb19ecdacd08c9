/*
 * Group variant of the telnet editor view that forwards its GroupDBModel and binding to
 * TelnetEditorView unchanged and overrides isGroupEditor to return true.
 */
package app.telnet;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import databinding.TelnetEditorLayoutBinding;

import remoteconnections.RemoteTerminalFragment;

import kotlin.jvm.internal.Intrinsics;

public final class GroupSubFragment extends TelnetEditorView {
    public GroupSubFragment(Context context, RemoteTerminalFragment rootFragment, FragmentManager fragmentManager, GroupDBModel model, TelnetEditorLayoutBinding binding) {
        super(context, rootFragment, fragmentManager, model, binding);
        // Runs after the parent constructor has used the arguments, so a null reaches the parent
        // first; model has no check here.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(rootFragment, "rootFragment");
        Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
        Intrinsics.checkNotNullParameter(binding, "binding");
    }

    @Override
    protected boolean isGroupEditor() {
        return true;
    }
}
