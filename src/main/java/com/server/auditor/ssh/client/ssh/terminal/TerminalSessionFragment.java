/*
 * Shows one terminal session, chosen by the id in its arguments, in a terminal view. It also
 * offers a keyboard cover of extra keys and a button that opens the shortcut editor. The session
 * is looked up in the session manager by that id on each use rather than held, so a closed session
 * gives null. The cover and its adapter are made on the first tap of the cover key and reused
 * after that. The cover's key list, built from the stored shortcut groups and the standard extra
 * keys, is rebuilt on each tap and whenever the activity's shortcuts view model reports a new
 * group.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.fragments.shortcuts.CreateShortcutsViewModel;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.AdditionalKeyArrays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.di.ServiceContainer;
import app.keyboard.popup.CoverKeyAdapter;
import app.keyboard.popup.KeyboardCoverPopup;
import app.shortcuts.CreateShortcutsDialogFragment;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import app.terminalsession.TerminalSession;
import databinding.TerminalSessionBinding;

/** One page of the terminal screen: the terminal view of one live terminal session. */
public class TerminalSessionFragment extends Fragment {

    /**
     * Private and written only in newInstance, so a fragment made any other way has no session id.
     */
    private static final String ARG_SESSION_ID = "session_id";

    private TerminalSessionBinding binding;
    private KeyboardCoverPopup keyboardCoverPopup;
    private CoverKeyAdapter coverKeyAdapter;

    public static TerminalSessionFragment newInstance(int sessionId) {
        TerminalSessionFragment fragment = new TerminalSessionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SESSION_ID, sessionId);
        fragment.setArguments(args);
        return fragment;
    }

    public int getSessionId() {
        // requireArguments throws IllegalStateException when no arguments were set, so the
        // fragment must come from newInstance.
        return requireArguments().getInt(ARG_SESSION_ID);
    }

    /** The connection the session was opened for; null once the session is gone. */
    @Nullable
    public Connection getConnection() {
        return SessionManager.getInstance().getActiveConnection(getSessionId());
    }

    public TerminalSessionBinding getBinding() {
        // Null before onCreateView and again after onDestroyView.
        return binding;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = TerminalSessionBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // May be null when the session has already ended; the terminal view then shows empty text.
        TerminalSession session = SessionManager.getInstance().getTerminalSession(getSessionId());
        binding.terminalView.attachSession(session);
        binding.keyboardCoverKey.setOnClickListener(v -> showKeyboardCover());
        // The transaction goes on the back stack, so Back pops it and closes the dialog.
        binding.createShortcutKey.setOnClickListener(v -> new CreateShortcutsDialogFragment()
                .show(requireActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null),
                        "create_shortcuts"));
        // A newly stored shortcut group shows on the cover at once.
        new ViewModelProvider(requireActivity()).get(CreateShortcutsViewModel.class).getShortcutsCreate()
                .observe(getViewLifecycleOwner(), created -> {
                    // Null until the cover has been opened once; before that, the next tap builds
                    // the key list fresh anyway.
                    if (coverKeyAdapter != null) {
                        coverKeyAdapter.setKeys(getCoverKeys());
                    }
                });
    }

    /** The keys of the stored shortcut groups, lowest order first, then the standard extra keys. */
    private List<String> getCoverKeys() {
        List<String> keys = new ArrayList<>();
        for (ShortcutsTrainDBModel group : ServiceContainer.getInstance().getShortcutsTrainDBAdapter().getGroups()) {
            // Each group adds its commands in stored order, and duplicates are kept, so a key can
            // appear twice.
            keys.addAll(Arrays.asList(group.getCommands()));
        }
        keys.addAll(AdditionalKeyArrays.getCoverKeys());
        return keys;
    }

    /** Shows the extra keys over the soft keyboard; a tapped key goes to the session. */
    private void showKeyboardCover() {
        if (keyboardCoverPopup == null) {
            // The session is looked up again on each tap, so a tap after it ended sends nothing. A
            // command passes through getSequence: "Ctrl+C" sends the single character 3, while
            // text such as "ls" is sent as typed.
            coverKeyAdapter = new CoverKeyAdapter(requireContext(), getCoverKeys(), command -> {
                TerminalSession session = SessionManager.getInstance().getTerminalSession(getSessionId());
                if (session != null) {
                    session.write(AdditionalKeyArrays.getSequence(command));
                }
            });
            keyboardCoverPopup = new KeyboardCoverPopup(binding.getRoot(), requireContext(), coverKeyAdapter,
                    getResources().getDimensionPixelSize(R.dimen.key_column_width));
            // Registered once, when the popup is made; later taps reuse both.
            keyboardCoverPopup.registerLayoutListener();
        } else {
            coverKeyAdapter.setKeys(getCoverKeys());
        }
        // Toggles the cover, so a tap while it shows hides it.
        if (keyboardCoverPopup.isShowing()) {
            keyboardCoverPopup.dismiss();
        } else {
            keyboardCoverPopup.showAnchored();
        }
    }

    @Override
    public void onDestroyView() {
        // The popup is tied to this view's root. Clearing it makes the next view build a new popup
        // and adapter on its first tap.
        if (keyboardCoverPopup != null) {
            keyboardCoverPopup.dismiss();
            keyboardCoverPopup = null;
        }
        // Removes the emulator's update listener, which would otherwise keep posting redraws to
        // this discarded view.
        binding.terminalView.attachSession(null);
        binding = null;
        super.onDestroyView();
    }
}
