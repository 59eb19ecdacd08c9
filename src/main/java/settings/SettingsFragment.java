package settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;

import androidx.fragment.app.Fragment;

import app.lock.AppLockManager;
import app.terminal.colorscheme.ColorSchemeSettingsFragment;
import app.screens.ListLoadingHost;

/**
 * The Settings screen of the main screen's drawer. Its lock entries set a PIN or an unlock
 * pattern on the lock screen, or, while a lock is set, remove it.
 */
public class SettingsFragment extends Fragment implements ListLoadingHost {

    public SettingsFragment() {
        super(R.layout.settings_screen);
    }

    @Override
    public int getTitleResId() {
        return R.string.settings_title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.set_pin_code).setOnClickListener(v -> openLockScreen(PinScreenActivity.ACTION_SET_PIN));
        view.findViewById(R.id.set_lock_pattern).setOnClickListener(v -> openLockScreen(PinScreenActivity.ACTION_SET_PATTERN));
        view.findViewById(R.id.remove_lock).setOnClickListener(v -> {
            TermiusApplication.markLocksOff(false);
            AppLockManager.setLocked(TermiusStorage.getInstance().getKeyValueStorage());
            showLockEntries();
        });
        // The terminal's colour scheme and font, stored for the app (colour scheme screen in its settings mode).
        view.findViewById(R.id.terminal_appearance).setOnClickListener(v -> getParentFragmentManager().beginTransaction()
                .replace(getId(), ColorSchemeSettingsFragment.Factory.newSettingsInstance())
                .addToBackStack(null)
                .commit());
    }

    @Override
    public void onResume() {
        super.onResume();
        showLockEntries();
    }

    private void openLockScreen(String action) {
        startActivity(new Intent(requireContext(), PinScreenActivity.class).setAction(action));
    }

    private void showLockEntries() {
        boolean isLockSet = new AppLockManager().isAnyLockChanged(TermiusStorage.getInstance().getKeyValueStorage());
        requireView().findViewById(R.id.remove_lock).setVisibility(isLockSet ? View.VISIBLE : View.GONE);
    }
}
