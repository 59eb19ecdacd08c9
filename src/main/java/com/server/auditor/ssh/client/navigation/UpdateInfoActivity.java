/*
 * Update notice that hosts a navigation graph starting at the update fragment and ignores back
 * presses, so back cannot leave it. On phones it locks the screen to portrait before setup.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.navigation.NavController;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;

import app.hostmenu.ThemeUtils;

public final class UpdateInfoActivity extends TransparentStatusBarActivity {

    private void lockPortraitOnPhones() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored on this screen.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation and theme are set before super.onCreate so the window is created with them.
        lockPortraitOnPhones();

        ThemeUtils.applyTheme(this, TermiusStorage.getInstance().getAppTheme());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_info);

        NavController navController = androidx.navigation.Navigation.findNavController(this, R.id.main_content);

        // The start destination is set on every create, but the fragment is opened only on the
        // first create, so a restored back stack is not pushed again.
        navController.getGraph().setStartDestination(R.id.updateTheAppFragment);
        if (savedInstanceState == null) {
            navController.navigate(R.id.updateTheAppFragment);
        }
    }
}
