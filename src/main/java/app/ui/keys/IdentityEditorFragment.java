/*
 * Edits an identity's title, username, password and SSH key in a form, and creates a new identity
 * when none was set. setIdentity has to run before the view is created for the fields to be
 * filled. The chosen key is held in sshKey, and it survives recreation as a local id in the saved
 * state, as the identity id does. The key row puts a KeySelectFragment into the picker container
 * on the child back stack, and its callback reloads the key and pops it. Saving reloads the stored
 * model by id, copies the form into it, writes it through the API adapter, starts a full sync,
 * posts IdentityUpdateEvent and pops this fragment.
 */
package app.ui.keys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Identity;

import app.databinding.IdentityEditorBinding;
import app.di.ServiceContainer;
import app.hostmenu.SharedStateHolder;

/**
 * The editor of an identity, opened from the keychain; without an identity it makes a new one.
 * The key row opens the key picker over the form; saving stores the identity and starts a sync.
 */
public class IdentityEditorFragment extends Fragment {

    private Identity identity;
    private SshKeyDBModel sshKey;
    private IdentityEditorBinding binding;
    /**
     * Holds the identity id restored from saved state. Only setIdentity assigns identity, so
     * identity is null after recreation, and save() falls back on this id to update the row
     * instead of creating one.
     */
    private Long savedIdentityId;

    private static final String KEY_IDENTITY_ID = "identity_id";
    private static final String KEY_SSH_KEY_ID = "ssh_key_id";

    public void setIdentity(Identity identity) {
        // A null identity throws on the next line, so leave this unset for a new identity.
        this.identity = identity;
        // Seeds the editable key from the identity. Later picks change only this field until
        // save() writes its id into the model.
        this.sshKey = identity.getSshKey();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_IDENTITY_ID)) {
                // Only the id is kept; the identity object is not rebuilt.
                savedIdentityId = savedInstanceState.getLong(KEY_IDENTITY_ID);
            }
            if (savedInstanceState.containsKey(KEY_SSH_KEY_ID)) {
                // Reloads the picked key by its local id, so a choice made before recreation is
                // kept and does not revert to the identity's own key.
                sshKey = ServiceContainer.getInstance().getSshKeyDBAdapter()
                        .getItemByLocalId(savedInstanceState.getLong(KEY_SSH_KEY_ID));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Prefers the live identity's id and otherwise uses the id restored earlier, so the id
        // survives repeated recreations. A new, unsaved identity writes no id.
        if (identity != null) {
            outState.putLong(KEY_IDENTITY_ID, identity.getId());
        } else if (savedIdentityId != null) {
            outState.putLong(KEY_IDENTITY_ID, savedIdentityId);
        }
        // Without a key no entry is written, and onCreate then leaves sshKey null.
        if (sshKey != null) {
            outState.putLong(KEY_SSH_KEY_ID, sshKey.getIdInDatabase());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = IdentityEditorBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are filled only on a first creation, so text typed before a recreation is not
        // overwritten with the stored values.
        if (identity != null && savedInstanceState == null) {
            binding.identityTitle.setText(identity.getTitle());
            binding.identityUsername.setText(identity.getUsername());
            binding.identityPassword.setText(identity.getPassword());
        }
        // Runs on every creation, because the key lives in a field rather than in view state.
        showKey();
        binding.identityKey.setOnClickListener(v -> showKeyPicker());
        binding.identitySave.setOnClickListener(v -> save());
    }

    @Override
    public void onDestroyView() {
        // Dropped so the destroyed view hierarchy is not held after the view is gone.
        binding = null;
        super.onDestroyView();
    }

    private void showKey() {
        binding.identityKey.setText(sshKey != null ? sshKey.getLabel() : null);
    }

    private void showKeyPicker() {
        KeySelectFragment picker = new KeySelectFragment();
        // Any row other than an SSH key, such as an identity, closes the picker without changing
        // the key.
        picker.setSelectionCallback(item -> {
            if (item instanceof app.ssh.keys.SshKeyItem) {
                sshKey = ServiceContainer.getInstance().getSshKeyDBAdapter()
                        .getItemByLocalId(((app.ssh.keys.SshKeyItem) item).getIdInDatabase());
                showKey();
            }
            // Pops the picker off the child back stack it is added to below, which returns to the
            // form.
            getChildFragmentManager().popBackStack();
        });
        getChildFragmentManager().beginTransaction()
                .replace(R.id.identity_key_picker, picker)
                .addToBackStack(null)
                .commit();
    }

    private void save() {
        ServiceContainer container = ServiceContainer.getInstance();
        // Loads the stored row fresh from the database instead of editing the in-memory identity,
        // using the restored id after recreation. No id, or no row with that id, leads to a new
        // model.
        IdentityDBModel model = identity != null
                ? container.getIdentityDBAdapter().getItemByLocalId(identity.getId())
                : savedIdentityId != null
                ? container.getIdentityDBAdapter().getItemByLocalId(savedIdentityId) : null;
        boolean isNew = model == null;
        if (isNew) {
            model = new IdentityDBModel();
            // New identities are created visible, because the keychain list skips identities that
            // are not visible.
            model.setVisible(true);
        }
        model.setTitle(binding.identityTitle.getText().toString());
        model.setUsername(binding.identityUsername.getText().toString());
        model.setPassword(binding.identityPassword.getText().toString());
        // Without a key, the identity is saved with no key id.
        model.setSshKeyId(sshKey != null ? sshKey.getIdInDatabase() : null);
        // New rows are posted and existing rows are put through the same API adapter.
        if (isNew) {
            container.getIdentityApiAdapter().postItem(model);
        } else {
            container.getIdentityApiAdapter().putItem(model);
        }
        // The sync and the update event follow the write. The event makes a KeychainFragment that
        // is started rebuild its list.
        container.getSyncServiceHelper().startFullSync();
        SharedStateHolder.getInstance().post(new KeychainFragment.IdentityUpdateEvent());
        // Leaves the editor by popping the top entry of the parent's back stack.
        getParentFragmentManager().popBackStack();
    }
}
