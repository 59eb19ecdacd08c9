package com.server.auditor.ssh.client.navigation;

import androidx.fragment.app.Fragment;

/**
 * The main screen's placeholder content, shown before a drawer item's screen is selected.
 */
public class NavPanelFragment extends Fragment {
}
