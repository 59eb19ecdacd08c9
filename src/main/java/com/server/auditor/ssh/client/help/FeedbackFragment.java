package com.server.auditor.ssh.client.help;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

import app.screens.ListLoadingHost;

/**
 * The drawer's feedback screen.
 */
public class FeedbackFragment extends Fragment implements ListLoadingHost {

    @Override
    public int getTitleResId() {
        return R.string.feedback_title;
    }
}
