package settings;

import com.server.auditor.ssh.client.R;

import androidx.fragment.app.Fragment;

import app.screens.ListLoadingHost;

/** The Settings screen of the main screen's drawer. */
public class SettingsFragment extends Fragment implements ListLoadingHost {

    public SettingsFragment() {
        super(R.layout.simple_screen);
    }

    @Override
    public int getTitleResId() {
        return R.string.settings_title;
    }
}
