/*
 * Renders a mixed RecyclerView list of identities, SSH keys, biometric keys, multikeys and section
 * headers. Each ListItem carries one payload, and its getViewType gives the number that both
 * onCreateViewHolder and getItemId switch on. As a result, a row's holder class and its stable id
 * follow from which field is set. Stable ids are hashes of a type prefix plus the entity id, and
 * findPositionById maps such an id back to a position by scanning the list.
 */
package app.ui.keys;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Identity;

import app.quaviria.InteractListener;

import app.ui.holders.BaseHolder;
import app.ui.holders.BaseItemHolder;
import app.ui.holders.HeaderHolder;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.ssh.keys.SshKeyItem;
import app.ssh.keys.SshMultiKeyItem;

import keytypes.KeyType;

import app.ui.adapters.BaseListAdapter;

public class KeyListAdapter extends BaseListAdapter {

    /**
     * The list passed in is kept as is, not copied, so changes made through the caller's reference
     * change what the adapter shows.
     */
    private final List<ListItem> items;
    private final InteractListener listener;
    private long stableIdBase = 300L;

    public KeyListAdapter(List<ListItem> items, InteractListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Scans linearly, comparing each position's stable id; it returns null when nothing matches,
     * including at once for an empty list.
     */
    @Override
    protected Integer findPositionById(long id) {
        for (int i = 0; i < items.size(); i++)
            if (getItemId(i) == id)
                return i;
        return null;
    }

    public List<ListItem> getItems() {
        return items;
    }

    public long getStableIdBase() {
        return stableIdBase;
    }

    public void bindItem(BaseHolder holder, int position) {
        // Passes the base adapter's selection state for the position, so the holder can show the
        // row as selected.
        holder.bind(items.get(position), isSelected(position));
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The shared row layout is inflated before the switch and used by the identity, SSH key
        // and biometric holders; the multikey and header cases inflate their own layouts.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ConstraintLayout keyView = (ConstraintLayout) inflater.inflate(R.layout.new_hosts_recycler_item, parent, false);
        switch (viewType) {
            case 0:
                return new IdentityViewHolder(keyView, listener);
            case 1:
                return new SshKeyViewHolder(keyView, listener);
            case 2:
                return new MultikeyViewHolder(inflater.inflate(R.layout.multikey_recycler_item, parent, false), listener);
            case 3:
                return new BiometricKeyViewHolder(keyView, listener);
            // Any type outside 0 to 3, including the -1 that getViewType gives a header item,
            // becomes a header row.
            default:
                View view = inflater.inflate(R.layout.header, parent, false);
                return new HeaderViewHolder(view);
        }
    }

    public void setStableIdBase(long stableIdBase) {
        this.stableIdBase = stableIdBase;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Starts from the base adapter's id and replaces it with the hash of a type prefix plus
        // the entity id, so an entity keeps its id when rows move. For example, an identity with
        // id 42 gets "identity42".hashCode(), an int widened to long. A plain key and a biometric
        // key with the same database id differ through their prefixes. A null entry keeps the base
        // id, and a position outside the list returns NO_ID instead of throwing.
        try {
            long defaultStableId = super.getItemId(position);
            ListItem item = items.get(position);
            if (item != null) {
                switch (getItemViewType(position)) {
                    case 0:
                        defaultStableId = ("identity" + item.identity.getId()).hashCode();
                        break;
                    case 1:
                        defaultStableId = ("sshKey" + item.sshKey.getIdInDatabase()).hashCode();
                        break;
                    case 2:
                        defaultStableId = ("multikey" + item.multikey.getId()).hashCode();
                        break;
                    case 3:
                        defaultStableId = ("biometricKey" + item.sshKey.getIdInDatabase()).hashCode();
                        break;
                    default:
                        defaultStableId = item.header.hashCode();
                }
            }
            return defaultStableId;
        } catch (IndexOutOfBoundsException e) {
            return RecyclerView.NO_ID;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the item, so the type number for a row is decided only in
        // ListItem.getViewType.
        return this.items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseHolder) holder, position);
    }

    /**
     * Each constructor sets one of the four fields and leaves the rest null, and getViewType reads
     * which one is set.
     */
    public static class ListItem {

        String header;
        public Identity identity;
        public SshKeyItem sshKey;
        public SshMultiKeyItem multikey;

        /**
         * Package-private, so header rows can be built only from this package.
         */
        ListItem(String header) {
            this.header = header;
        }

        public ListItem(Identity identity) {
            this.identity = identity;
        }

        public ListItem(SshKeyItem key) {
            this.sshKey = key;
        }

        public ListItem(SshMultiKeyItem multikey) {
            this.multikey = multikey;
        }

        /**
         * The checks run in this order: identity gives 0, an SSH key without a biometric alias
         * gives 1, one with an alias gives 3, and a multikey gives 2. An item with none set, such
         * as a header, gives -1. These values must match the cases in onCreateViewHolder and
         * getItemId.
         */
        public int getViewType() {
            if (identity != null) {
                return 0;
            } else if (sshKey != null && sshKey.getBiometricAlias() == null) {
                return 1;
            } else if (sshKey != null && sshKey.getBiometricAlias() != null) {
                return 3;
            } else if (multikey != null) {
                return 2;
            }

            return -1;
        }

        /**
         * Compares all four payload fields with null-aware checks, so two headers with the same
         * text are equal, while items built around different payload kinds never are.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ListItem item = (ListItem) o;

            if (identity != null ? !identity.equals(item.identity) : item.identity != null)
                return false;
            if (sshKey != null ? !sshKey.equals(item.sshKey) : item.sshKey != null) return false;
            if (!Objects.equals(multikey, item.multikey)) return false;
            return header != null ? header.equals(item.header) : item.header == null;

        }

        @Override
        public int hashCode() {
            // Combines the same four fields as equals with the multiply-by-31 scheme, so equal
            // items get equal hashes.
            int result = identity != null ? identity.hashCode() : 0;
            result = 31 * result + (sshKey != null ? sshKey.hashCode() : 0);
            result = 31 * result + (multikey != null ? multikey.hashCode() : 0);
            result = 31 * result + (header != null ? header.hashCode() : 0);
            return result;
        }
    }

    private static class IdentityViewHolder extends BaseItemHolder {

        Context context;
        ImageView icon;
        TextView headerText;
        TextView footerText;

        String identityFooter;
        String keyFooter;

        IdentityViewHolder(View itemView, InteractListener interactListener) {
            super(itemView, interactListener);
            context = itemView.getContext();
            icon = itemView.findViewById(R.id.imageView);
            headerText = itemView.findViewById(R.id.header_text);
            footerText = itemView.findViewById(R.id.footer_text);

            identityFooter = context.getString(R.string.identity_footer);
            keyFooter = context.getString(R.string.key_footer);
        }

        @Override
        protected void bindContent(Object item, boolean good) {
            bindIdentity((ListItem) item, good);
        }

        /**
         * Uses the title as header text and falls back to the username when the title is null or
         * empty; the footer fills the identity format with the username and the lowercased type
         * name.
         */
        protected void bindIdentity(ListItem listItem, boolean good) {
            Identity identity = listItem.identity;
            String label = identity.getTitle();
            String username = identity.getUsername();
            icon.setImageResource(R.drawable.ic_identity_circle);

            if (TextUtils.isEmpty(label))
                label = username;

            identity.isShared();

            headerText.setText(label);
            // Locale.ENGLISH keeps the lowercasing independent of the device language, which
            // avoids locale rules such as the Turkish dotless i.
            footerText.setText(String.format(identityFooter, username, identity.getType().toString().toLowerCase(Locale.ENGLISH)));
        }
    }

    private static class SshKeyViewHolder extends BaseItemHolder {

        Context context;
        ImageView icon;
        TextView headerText;
        TextView footerText;

        String identityFooter;
        String keyFooter;

        SshKeyViewHolder(View itemView, InteractListener interactListener) {
            super(itemView, interactListener);
            context = itemView.getContext();
            icon = itemView.findViewById(R.id.imageView);
            headerText = itemView.findViewById(R.id.header_text);
            footerText = itemView.findViewById(R.id.footer_text);

            identityFooter = context.getString(R.string.identity_footer);
            keyFooter = context.getString(R.string.key_footer_with_certificate);
        }

        @Override
        protected void bindContent(Object item, boolean good) {
            bindSshKey((ListItem) item, good);
        }

        /**
         * The footer fills the certificate format with the key type and a suffix that is non-empty
         * only when isSelected is true on the key item.
         */
        protected void bindSshKey(ListItem listItem, boolean good) {
            SshKeyItem sshKey = listItem.sshKey;
            String type = sshKey.getKeyType();
            String label = sshKey.getLabel();
            sshKey.isShared();

            headerText.setText(label);
            String certificateSuffix = "";
            if (sshKey.isSelected()) {
                certificateSuffix = headerText.getContext()
                        .getString(R.string.ssh_key_type_certificate_suffix);
            }
            footerText.setText(String.format(keyFooter, type, certificateSuffix));
            int iconId;
            // Either FIDO type name gets the FIDO icon, and any other type gets the plain key
            // icon; Objects.equals also handles a null type without throwing.
            if (Objects.equals(type, KeyType.FidoKeyType.INSTANCE.getTypeName())
                    || Objects.equals(type, KeyType.FidoKeyTypes.INSTANCE.getTypeName())) {
                iconId = R.drawable.ic_fido_key_oval;
            } else {
                iconId = R.drawable.ic_key_oval;
            }
            icon.setImageResource(iconId);
        }
    }

    /**
     * Extends BaseHolder directly rather than BaseItemHolder, so a click is wired to the
     * listener by hand and bind is overridden instead of bindContent.
     */
    private static class MultikeyViewHolder extends BaseHolder {

        private final AppCompatTextView subtitle;
        private final AppCompatTextView title;
        private final String footerFormat;

        MultikeyViewHolder(View itemView, InteractListener listener) {
            super(itemView);
            footerFormat = itemView.getContext()
                    .getString(R.string.ssh_multikey_footer);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            itemView.setOnClickListener((v) -> onMultikeyClicked(listener, v));
        }

        private void onMultikeyClicked(
                InteractListener listener,
                View v
        ) {
            // Reports the holder's absolute adapter position to the listener, with a callback that
            // does nothing with its two arguments.
            listener.onItemClick(getAbsoluteAdapterPosition(), (isChecked, duration) -> {
            });
        }

        @Override
        public void bind(Object item, boolean good) {
            bindMultikey((ListItem) item, good);
        }

        public void bindMultikey(ListItem item, boolean good) {
            // The title is the multikey format filled with the multikey's name; the subtitle shows
            // its type unchanged.
            title.setText(String.format(footerFormat, item.multikey.getName()));
            subtitle.setText(item.multikey.getType());
        }
    }

    private static class BiometricKeyViewHolder extends BaseItemHolder {

        Context context;
        ImageView icon;
        TextView headerText;
        TextView footerText;

        String identityFooter;
        String keyFooter;

        BiometricKeyViewHolder(View itemView, InteractListener interactListener) {
            super(itemView, interactListener);
            context = itemView.getContext();
            identityFooter = context.getString(R.string.identity_footer);
            keyFooter = context.getString(R.string.key_footer_with_certificate);
            icon = itemView.findViewById(R.id.imageView);
            headerText = itemView.findViewById(R.id.header_text);
            footerText = itemView.findViewById(R.id.footer_text);
        }

        @Override
        protected void bindContent(Object item, boolean good) {
            bindBiometricKey((ListItem) item, good);
        }

        /**
         * Builds the same footer as plain SSH key rows, but the icon is always the biometric one
         * whatever the key type.
         */
        protected void bindBiometricKey(ListItem listItem, boolean good) {
            SshKeyItem sshKey = listItem.sshKey;
            String label = sshKey.getLabel();

            headerText.setText(label);
            String certificateSuffix = "";
            if (sshKey.isSelected()) {
                certificateSuffix = headerText.getContext()
                        .getString(R.string.ssh_key_type_certificate_suffix);
            }
            String formattedFooter = String.format(keyFooter, sshKey.getKeyType(), certificateSuffix);
            footerText.setText(formattedFooter);
            icon.setImageResource(R.drawable.ic_biometric_key_circle);
        }
    }

    private static class HeaderViewHolder extends HeaderHolder {

        HeaderViewHolder(View headerView) {
            super(headerView);
        }

        @Override
        public void bind(Object item, boolean good) {
            bindHeader((ListItem) item, good);
        }

        /**
         * Shows the section title stored in the item's header field.
         */
        public void bindHeader(ListItem listItem, boolean good) {
            getHeaderText().setText(listItem.header);
        }
    }
}
