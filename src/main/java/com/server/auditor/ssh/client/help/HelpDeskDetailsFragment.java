/*
 * Keeps the user's email in the fragment arguments and gives the host a title resource.
 */
package com.server.auditor.ssh.client.help;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

import app.screens.ListLoadingHost;

/**
 * The help desk's details screen for the email the user writes from.
 */
public class HelpDeskDetailsFragment extends Fragment implements ListLoadingHost {

    private static final String EMAIL = "email";

    /**
     * Android recreates fragments through this no-argument constructor; the email then comes back
     * from the restored arguments.
     */
    public HelpDeskDetailsFragment() {
    }

    public HelpDeskDetailsFragment(String email) {
        Bundle args = new Bundle();
        args.putString(EMAIL, email);
        setArguments(args);
    }

    @Override
    public int getTitleResId() {
        return R.string.help_desk_title;
    }
}
