/*
 * The help desk's main screen: a fragment that hands its list-loading host the help desk title
 * resource.
 */
package com.server.auditor.ssh.client.help;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

import app.screens.ListLoadingHost;

/**
 * The help desk's main screen.
 */
public class HelpDeskMainFragment extends Fragment implements ListLoadingHost {

    @Override
    public int getTitleResId() {
        return R.string.help_desk_title;
    }
}
