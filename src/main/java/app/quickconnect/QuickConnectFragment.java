/*
 * Adapts the base quick-connect fragment for a standalone screen. Suggestions are forced on,
 * autofocus is off, focus is requested once the screen is shown, and the activity's tab bar is
 * hidden from onStart until onStop. On its first resume it shows the initial progress view and
 * posts a load event to the shared state holder.
 */
package app.quickconnect;

import android.view.View;

import com.server.auditor.ssh.client.R;

import app.hostmenu.SharedStateHolder;

import quickconnectevents.QuickConnectInitialLoadEvent;

public class QuickConnectFragment extends app.quickconnect2.QuickConnectFragment {

    private boolean firstResume = true;

    @Override
    protected boolean hasSuggestions() {
        super.hasSuggestions();
        // The base result is ignored, and true is returned unconditionally.
        return true;
    }

    @Override
    protected void postVisibilityChanged(boolean visible) {
    }

    @Override
    protected boolean shouldAutoFocus() {
        super.shouldAutoFocus();
        return false;
    }

    @Override
    public void onShown() {
        super.onShown();
        if (input != null) {
            input.requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only show the loading state and request data on the first resume
        if (firstResume) {
            getView().findViewById(R.id.quick_connect_initial_progress_view).setVisibility(View.VISIBLE);
            SharedStateHolder.getInstance().post(new QuickConnectInitialLoadEvent());
        }
        // The flag is cleared on every resume, so later resumes skip the load request.
        firstResume = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
        super.onStop();
    }
}
